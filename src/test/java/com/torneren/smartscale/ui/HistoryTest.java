/*
 * Robolectric tests of the history screens reached from MainMenuActivity: month list, quarter
 * list, day list and single measurement, each a ViewFlipper child (4, 5, 6, 7; 0 is the main
 * screen). setUp stores six fixed readings, and each test calls launch only after any extra data
 * is saved, so the activity reads it. The helpers read row texts by building rows straight from
 * the adapter, tap rows and answer the "deleting_dialog" confirmation. The last test checks
 * SegmentFactory directly, showing how the listed and plotted averages are derived.
 */
package com.torneren.smartscale.ui;

import static com.torneren.smartscale.Host.idle;
import static com.torneren.smartscale.ui.PlotAndTargetTest.assertYs;
import static com.torneren.smartscale.ui.PlotAndTargetTest.dialog;
import static com.torneren.smartscale.ui.PlotAndTargetTest.firstDateLabel;
import static com.torneren.smartscale.ui.PlotAndTargetTest.series;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidplot.xy.XYPlot;
import com.torneren.smartscale.AppState;
import com.torneren.smartscale.Host;
import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Segment;
import com.torneren.smartscale.inmemory.SegmentFactory;
import com.torneren.smartscale.scalelibrary.MeasureData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private Context context;
    private SmartScalePreferences pref;
    private DBWorker db;
    private MainMenuActivity activity;
    private ViewFlipper flipper;

    @Before
    public void setUp() {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
        pref = SmartScalePreferences.getInstance(context);
        pref.setBithday(1990, 0, 1, null);
        pref.setHeight(180, null);
        // Fixes the weighing unit setting, so the shown texts such as "76.0" do not depend on a
        // stored choice.
        pref.setWeighingUnits(0);
        db = new DBWorker(context);
        // 2025: three in January (two in one week), none in February, two in March (the first
        // without fat and muscle), one in April
        db.saveMeasurementList(new ArrayList<>(Arrays.asList(
                reading(80, 20, 40, Calendar.JANUARY, 10, 8),
                reading(84, 24, 38, Calendar.JANUARY, 11, 8),
                reading(82, 22, 42, Calendar.JANUARY, 20, 8),
                reading(78, 0, 0, Calendar.MARCH, 5, 8),
                reading(76, 18, 44, Calendar.MARCH, 25, 8),
                reading(75, 17, 45, Calendar.APRIL, 12, 20))), pref);
    }

    /**
     * clear() zeroes minutes, seconds and milliseconds, so each time is exactly on the hour in the
     * default time zone. The sixth argument is weight / 3.24 (1.8 m squared for the 180 cm
     * height), which the CSV shows as BMI, e.g. 76 / 3.24 ≈ 23.5.
     */
    private static MeasureData reading(float weight, float fat, float muscle, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2025, month, day, hour, 0, 0);
        return new MeasureData(fat, 55f, muscle, 1800f, 3f, weight / 3.24f, weight, c.getTimeInMillis(), c.getTimeInMillis());
    }

    private void launch() {
        activity = Host.launch(null);
        flipper = (ViewFlipper) activity.findViewById(R.id.mainFlipper);
    }

    /**
     * Each history screen holds its own list with the same id, so the search starts from that
     * screen's view instead of the whole activity.
     */
    private ListView list(int viewId) {
        return (ListView) activity.findViewById(viewId).findViewById(R.id.listHistory);
    }

    private XYPlot plot(int viewId) {
        return (XYPlot) activity.findViewById(viewId).findViewById(R.id.mySimpleXYPlot);
    }

    /**
     * Builds a fresh row from the adapter instead of reading a laid-out child, so the text is
     * available whether or not the ListView has drawn that row.
     */
    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Passes a null view and the adapter's item id, as the app's item listener is given; idle()
     * lets the screen switch that follows settle.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    /**
     * Calls the long-click listener directly, then answers the confirmation dialog tagged
     * "deleting_dialog" with the given button.
     */
    private void longPressAndAnswer(ListView list, int position, int button) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getAdapter().getItemId(position));
        ((AlertDialog) dialog(activity, "deleting_dialog")).getButton(button).performClick();
        idle();
    }

    @Test
    public void historyOpensMonthQuarterDaysAndMeasurementAndStepsBack() {
        launch();
        activity.findViewById(R.id.historyButton).performClick();
        idle();
        assertEquals(4, flipper.getDisplayedChild());

        // months, newest first, February left out; a row shows the month's finish value
        ListView months = list(R.id.historyMonthView);
        assertEquals(3, months.getAdapter().getCount());
        assertEquals("April 25", text(months, 0, R.id.date));
        assertEquals("January 25", text(months, 2, R.id.date));
        // The March row shows its finish value 76.0, and 6.0 is the drop from January's finish: 82
        // - 76.
        assertEquals("76.0", text(months, 1, R.id.weight));
        assertEquals("6.0", text(months, 1, R.id.weight_dif));
        // the plot shows the month averages, oldest first
        assertYs(plot(R.id.historyMonthView), "Weight", 82, 77, 75);
        assertEquals("Jan", firstDateLabel(plot(R.id.historyMonthView)));

        tap(months, 1);
        assertEquals(5, flipper.getDisplayedChild());
        ListView quarters = list(R.id.historyQuoterView);
        assertEquals("March", ((TextView) activity.findViewById(R.id.historyQuoterView).findViewById(R.id.historyTitle)).getText().toString());
        // two quarters with data and the "All measurements" row
        assertEquals(3, quarters.getAdapter().getCount());
        // The March readings fall on the 5th and the 25th, so only the quarters 1-8 and 24-31 are
        // listed; the quarters without readings are left out.
        assertEquals("1-8", text(quarters, 0, R.id.date));
        assertEquals("24-31", text(quarters, 1, R.id.date));
        assertYs(plot(R.id.historyQuoterView), "Weight", 78, 76);
        // a first quarter without fat has nothing earlier to fill from: a gap
        assertNull(series(plot(R.id.historyQuoterView), "Fat").getY(0));

        // The last row is "All measurements", which opens the day list holding both March
        // readings.
        tap(quarters, 2);
        assertEquals(6, flipper.getDisplayedChild());
        ListView days = list(R.id.historyDaysView);
        assertEquals(2, days.getAdapter().getCount());
        assertEquals("5", text(days, 0, R.id.date));
        assertEquals("Wednesday", text(days, 0, R.id.dayOfWeek));
        assertEquals("Morning", text(days, 0, R.id.timeOfDay));

        tap(days, 0);
        assertEquals(7, flipper.getDisplayedChild());
        View measurement = activity.findViewById(R.id.measurmentView);
        assertEquals("5 March 2025", ((TextView) measurement.findViewById(R.id.date)).getText().toString());
        assertEquals("78", ((TextView) measurement.findViewById(R.id.weight)).getText().toString());
        // The field is hidden because this reading was stored with fat 0.
        assertEquals(View.GONE, measurement.findViewById(R.id.fat).getVisibility());

        // Each back press steps one screen up: days, quarters, months, then the main screen.
        int[] shown = new int[4];
        for (int i = 0; i < shown.length; i++) {
            activity.onBackPressed();
            shown[i] = flipper.getDisplayedChild();
        }
        assertArrayEquals(new int[]{6, 5, 4, 0}, shown);
    }

    @Test
    public void monthWithoutBmiShowsNoBmiChange() {
        MeasureData may = reading(74, 16, 46, Calendar.MAY, 6, 8);
        // A copy of the May reading with 0 as the sixth (BMI) argument; the weight change is 75 -
        // 74 = 1.0, but the BMI change is left empty.
        db.saveMeasurement(new MeasureData(16f, 55f, 46f, 1800f, 3f, 0f, 74f, may.getDate(), may.getTimeStamp()), pref);
        launch();
        activity.findViewById(R.id.historyButton).performClick();
        idle();
        ListView months = list(R.id.historyMonthView);
        assertEquals("May 25", text(months, 0, R.id.date));
        assertEquals("1.0", text(months, 0, R.id.weight_dif));
        assertEquals("", text(months, 0, R.id.bmi_dif));
    }

    @Test
    public void longPressDeletesAMonthOrAMeasurementOnlyAfterYes() {
        launch();
        XYPlot mainPlot = (XYPlot) activity.findViewById(R.id.mySimpleXYPlot);
        activity.findViewById(R.id.historyButton).performClick();
        idle();
        ListView months = list(R.id.historyMonthView);

        // No keeps all six readings. Yes on row 1 (March) deletes both March readings, leaving
        // January and April in both plots.
        longPressAndAnswer(months, 1, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(6, db.getAllData(pref).size());

        longPressAndAnswer(months, 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, db.getAllData(pref).size());
        assertEquals(2, months.getAdapter().getCount());
        assertYs(plot(R.id.historyMonthView), "Weight", 82, 75);
        // The main screen's plot, fetched before opening history, is refreshed too and now shows
        // the four remaining weights.
        assertYs(mainPlot, "Weight", 80, 84, 82, 75);

        // January, all its measurements, delete the first
        tap(months, 1);
        // The last quarter row is "All measurements", giving January's three readings; deleting
        // row 0 removes the earliest one (80), so the 11th moves to the top.
        tap(list(R.id.historyQuoterView), list(R.id.historyQuoterView).getAdapter().getCount() - 1);
        ListView days = list(R.id.historyDaysView);
        assertEquals(3, days.getAdapter().getCount());
        longPressAndAnswer(days, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, days.getAdapter().getCount());
        assertEquals("11", text(days, 0, R.id.date));
        assertEquals(3, db.getAllData(pref).size());
        assertYs(mainPlot, "Weight", 84, 82, 75);
    }

    @Test
    public void exportWritesTheMonthAsCsvAndSharesIt() throws Exception {
        launch();
        activity.findViewById(R.id.historyButton).performClick();
        idle();
        tap(list(R.id.historyMonthView), 1);

        activity.findViewById(R.id.historyQuoterView).findViewById(R.id.more).performClick();
        dialog(activity, "ExportDialog").findViewById(R.id.export).performClick();
        idle();

        // Export writes to the SmartScaleExport folder under external storage; exactly one file is
        // expected.
        File[] files = new File(Environment.getExternalStorageDirectory(), "SmartScaleExport").listFiles();
        assertEquals(1, files.length);
        File csv = files[0];
        assertTrue(csv.getName().matches("Measuremetn_\\(General profile\\)_[-_0-9]+\\.csv"));
        // The file is read as UTF-16. Rows come newest first, a reading stored without fat is
        // written as 0.0%, and the 3f and 1800f arguments of reading appear as Bones and Kkal.
        String[] lines = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_16).split("\n");
        assertArrayEquals(new String[]{
                "Date;Weight;Fat;Muscle;BMI;Bones;Fatless mass;Kkal",
                "2025-03-25 08:00:00;76.0;18.0%;44.0%;23.5;3.0;0;1800;;;;;;;",
                "2025-03-05 08:00:00;78.0;0.0%;0.0%;24.1;3.0;0;1800;;;;;;;"}, lines);

        // The share goes out as a chooser wrapping an ACTION_SEND whose stream is the file's Uri.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/csv", send.getType());
        assertEquals(Uri.fromFile(csv), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void segmentsOfTheHistoryAndPlotPeriodsAverageOnlyPresentValues() {
        // The first and last stored dates bound the segments built below.
        long first = db.getFirstMeasure(pref).getDate();
        long last = db.getLastMeasure(pref).getDate();

        // months as the history lists them: newest first, no empty February
        ArrayList<Segment> months = SegmentFactory.getSegmentsList(context, -1, SegmentFactory.MONTH, true, true, first, last);
        assertEquals(3, months.size());
        Segment march = months.get(1);
        assertEquals(77f, march.getAvgWeightKg(), 0.001f);
        // the reading without fat is not counted as 0
        assertEquals(18f, march.getAvgFatPercents(), 0.001f);
        // compared with January's finish, the last reading: no reading in its last five days
        assertEquals(82f, march.getAvgFinishWeightKgPrev(), 0.001f);
        // April is compared with March's finish, the 76 of its last reading.
        assertEquals(76f, months.get(0).getAvgFinishWeightKgPrev(), 0.001f);

        // weeks as the plot takes them: oldest first, 10 and 11 January together
        ArrayList<Segment> weeks = SegmentFactory.getSegmentsList(context, 10, SegmentFactory.WEEK, false, true, first, last);
        // Weeks with readings: the 10th-11th January, the 20th January, the two March readings and
        // April, five in all; the first averages (80 + 84) / 2 = 82 weight and (20 + 24) / 2 = 22
        // fat.
        assertEquals(5, weeks.size());
        assertEquals(82f, weeks.get(0).getAvgWeightKg(), 0.001f);
        assertEquals(22f, weeks.get(0).getAvgFatPercents(), 0.001f);
        // A count of 3 keeps only the three newest weeks, still oldest first, so the third one is
        // April's 75.
        assertEquals(3, SegmentFactory.getSegmentsList(context, 3, SegmentFactory.WEEK, false, true, first, last).size());
        assertEquals(75f, SegmentFactory.getSegmentsList(context, 3, SegmentFactory.WEEK, false, true, first, last).get(2).getAvgWeightKg(), 0.001f);

        // quarters of March as its month row opens them
        ArrayList<Segment> quarters = SegmentFactory.getSegmentsList(context, -1, SegmentFactory.QUARTER, false, true,
                march.getStartDate(), march.getEndDate());
        assertEquals(2, quarters.size());
        // Unlike the quarter plot, which shows a gap here, the segment itself reports 0 fat for
        // the quarter whose only reading had none.
        assertEquals(0f, quarters.get(0).getAvgFatPercents(), 0.001f);
        assertEquals(78f, quarters.get(0).getAvgFinishWeightKg(), 0.001f);
    }
}
