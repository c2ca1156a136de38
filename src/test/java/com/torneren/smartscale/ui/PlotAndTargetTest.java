/*
 * Checks the main weight plot against twelve stored readings. It covers the series drawn, their
 * values, the range top, the first date label and the label alpha, and how the plot dialog changes
 * them. It also checks setting a weight or fat target through the target screen and its dialogs,
 * in kilograms and pounds, and how the target is drawn. Static helpers read series by title from
 * the XYPlot and fetch DialogFragments by tag. Most steps call idle() so posted work and fragment
 * transactions finish before the next assertion.
 */
package com.torneren.smartscale.ui;

import static com.torneren.smartscale.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.torneren.smartscale.AppState;
import com.torneren.smartscale.Host;
import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.scalelibrary.MeasureData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlotAndTargetTest {

    private SmartScalePreferences pref;
    private MainMenuActivity activity;
    private XYPlot plot;

    @Before
    public void setUp() {
        AppState.reset();
        Context context = RuntimeEnvironment.getApplication();
        pref = SmartScalePreferences.getInstance(context);
        pref.setBithday(1990, 0, 1, null);
        pref.setHeight(180, null);
        // Units 0 is kilograms here, so the target text reads "kg"; the pounds test sets 1.
        pref.setWeighingUnits(0);
        // twelve readings ten days apart from 1 January to 21 April 2025, 90 kg down to 79 kg;
        // the sixth (20 February) has no fat
        ArrayList<MeasureData> list = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Reading i weighs 90 − i on day 1 + 10i, with fat 25 − i, except i = 5, which gets
            // fat 0. For example, i = 2 is 88 kg and 23 % fat on day 21 (21 January).
            list.add(reading(90 - i, i == 5 ? 0 : 25 - i, 1 + 10 * i));
        }
        new DBWorker(context).saveMeasurementList(list, pref);
    }

    /** A reading at 08:00 on the given day of 2025 (1 = 1 January). */
    static MeasureData reading(float weight, float fat, int dayOfYear) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds and every other field, so each reading falls exactly on
        // 08:00 of its day.
        c.clear();
        c.set(2025, Calendar.JANUARY, 1, 8, 0, 0);
        // Adding dayOfYear − 1 days to 1 January: day 41 becomes 10 February.
        c.add(Calendar.DAY_OF_YEAR, dayOfYear - 1);
        // A reading without fat also gets its third value set to 0.
        return new MeasureData(fat, 55f, fat > 0 ? 40f : 0f, 1800f, 3f, 24f, weight, c.getTimeInMillis(), c.getTimeInMillis());
    }

    static Dialog dialog(MainMenuActivity activity, String tag) {
        // Runs pending main-thread work first, so a DialogFragment whose show was just committed
        // is attached and can be found by tag.
        idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static List<String> titles(XYPlot plot) {
        List<String> titles = new ArrayList<>();
        for (XYSeries series : plot.getSeriesSet()) {
            titles.add(series.getTitle());
        }
        return titles;
    }

    static XYSeries series(XYPlot plot, String title) {
        for (XYSeries series : plot.getSeriesSet()) {
            if (series.getTitle().equals(title)) {
                return series;
            }
        }
        // Fails with the titles actually present, so a missing series shows what was drawn
        // instead.
        throw new AssertionError("no series " + title + " in " + titles(plot));
    }

    static void assertYs(XYPlot plot, String title, float... expected) {
        XYSeries series = series(plot, title);
        assertEquals(title + " size", expected.length, series.size());
        for (int i = 0; i < expected.length; i++) {
            // Compares point by point with a 0.001 tolerance, after checking the count, so extra
            // or missing points fail on size first.
            assertEquals(title + " at " + i, expected[i], series.getY(i).floatValue(), 0.001f);
        }
    }

    static float rangeTop(XYPlot plot) {
        // The maximum is only computed on request, so it is refreshed before being read.
        plot.calculateMinMaxVals();
        return plot.getCalculatedMaxY().floatValue();
    }

    static String firstDateLabel(XYPlot plot) {
        // Formats x value 0, the leftmost point, with the graph's current domain format.
        return plot.getGraphWidget().getDomainValueFormat().format(0);
    }

    private void launch() {
        activity = Host.launch(null);
        plot = (XYPlot) activity.findViewById(R.id.mySimpleXYPlot);
    }

    private void changePlotSettings(int recordsButton, int periodButton, boolean fat, boolean bmi, boolean labels) {
        // A click on the plot opens the dialog tagged "plot_dialog"; a negative button id leaves
        // that choice as it was.
        plot.performClick();
        Dialog d = dialog(activity, "plot_dialog");
        if (recordsButton >= 0) {
            d.findViewById(R.id.records_double_button).findViewById(recordsButton).performClick();
        }
        if (periodButton >= 0) {
            d.findViewById(R.id.period_radio_button).findViewById(periodButton).performClick();
        }
        ((Switch) d.findViewById(R.id.fat)).setChecked(fat);
        ((Switch) d.findViewById(R.id.bmi)).setChecked(bmi);
        ((Switch) d.findViewById(R.id.lables)).setChecked(labels);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button redraws the plot; idle() lets that finish before it is checked.
        idle();
    }

    private android.view.View purpose(int id) {
        return activity.findViewById(R.id.purpose).findViewById(id);
    }

    private int weightLabelAlpha() {
        LineAndPointFormatter format = (LineAndPointFormatter) plot.getFormatter(series(plot, "Weight"), LineAndPointRenderer.class);
        // Reads the alpha of the weight point-label paint: 255 when value labels show, 0 when they
        // are switched off.
        return Color.alpha(format.getPointLabelFormatter().getTextPaint().getColor());
    }

    @Test
    public void mainPlotFollowsStoredReadingsAndPlotDialog() {
        launch();

        // days, newest 10 records: 21 January to 21 April
        assertEquals(Arrays.asList("Weight", "Fat", "Muscle"), titles(plot));
        // In the default day view the newest ten of twelve readings are drawn, indices 2 to 11, so
        // the weights run 88 down to 79.
        assertYs(plot, "Weight", 88, 87, 86, 85, 84, 83, 82, 81, 80, 79);
        // the day without fat carries the day before's value
        assertEquals(series(plot, "Fat").getY(2).floatValue(), series(plot, "Fat").getY(3).floatValue(), 0.001f);
        // The range top is 1.2 times the highest point drawn: 88 × 1.2 = 105.6.
        assertEquals(88 * 1.2f, rangeTop(plot), 0.01f);
        assertEquals("21", firstDateLabel(plot));
        assertEquals(255, weightLabelAlpha());

        // 100 records, fat off, BMI on
        changePlotSettings(R.id.tv1, -1, false, true, true);
        assertEquals(Arrays.asList("Weight", "Muscle", "BMI"), titles(plot));
        // With the 100-record choice all twelve readings fit, from 90 down.
        assertYs(plot, "Weight", 90, 89, 88, 87, 86, 85, 84, 83, 82, 81, 80, 79);
        assertEquals("", firstDateLabel(plot));

        // months, no value labels
        changePlotSettings(-1, R.id.tv2, false, true, false);
        // Monthly means: January has days 1, 11, 21 and 31 (90, 89, 88, 87) → 88.5; February has
        // 41 and 51 → 85.5; March has 61, 71 and 81 → 83; April has 91, 101 and 111 → 80.
        assertYs(plot, "Weight", 88.5f, 85.5f, 83, 80);
        assertEquals(88.5f * 1.2f, rangeTop(plot), 0.01f);
        assertEquals("Jan", firstDateLabel(plot));
        assertEquals(0, weightLabelAlpha());
    }

    @Test
    public void weekLabelsShowDayAndMonth() {
        // Period 1 selects weeks before the first launch; readings ten days apart each land in
        // their own week.
        pref.setPlotPeriod(1);
        launch();

        // one reading a week apart: the newest 10 weeks, each labelled by its middle day
        assertYs(plot, "Weight", 88, 87, 86, 85, 84, 83, 82, 81, 80, 79);
        // The label must be a day number followed by a month starting with J; the regex is used
        // because the exact middle day and month text are not pinned.
        assertTrue(firstDateLabel(plot), firstDateLabel(plot).matches("\\d{1,2} J\\w*"));
    }

    @Test
    public void targetIsSetThroughItsDialogsAndDrawnOnThePlot() {
        launch();
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.mainFlipper);
        TextView value = (TextView) purpose(R.id.text_value);

        activity.findViewById(R.id.targetButton).performClick();
        // The target button flips to child 12, which holds the purpose views.
        assertEquals(12, flipper.getDisplayedChild());
        purpose(R.id.type).performClick();
        dialog(activity, "DialogFragment").findViewById(R.id.weight).performClick();
        idle();
        assertEquals(Purpose.WEIGHT, pref.getTargetType(pref.getCurrentProfileUUID()));
        // Choosing weight shows the stored default of 68.0 kg.
        assertEquals("68.0 kg", value.getText().toString());

        purpose(R.id.value).performClick();
        Dialog d = dialog(activity, "DialogFragment");
        NumberPicker whole = (NumberPicker) d.findViewById(R.id.numberPickerWhole);
        assertEquals(68, whole.getValue());
        whole.setValue(95);
        ((NumberPicker) d.findViewById(R.id.numberPickerFractional)).setValue(1);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(95.1f, pref.getTargetValue(pref.getCurrentProfileUUID()), 0.001f);
        assertEquals("95.1 kg", value.getText().toString());
        // opened again, the dialog shows the stored 95.1, whose float lies just below it
        purpose(R.id.value).performClick();
        d = dialog(activity, "DialogFragment");
        // The tenths must come out as 1, not the 0 that truncating (95.1f − 95) × 10 = 0.99999…
        // would give.
        assertEquals(95, ((NumberPicker) d.findViewById(R.id.numberPickerWhole)).getValue());
        assertEquals(1, ((NumberPicker) d.findViewById(R.id.numberPickerFractional)).getValue());
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        purpose(R.id.done).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        // the target line comes first, drawn under the weight, and lifts the range above it
        assertEquals(Arrays.asList("WeightPurpose", "Weight", "Fat", "Muscle"), titles(plot));
        // The target is a flat series with one point for each of the ten plotted days.
        assertYs(plot, "WeightPurpose", 95.1f, 95.1f, 95.1f, 95.1f, 95.1f, 95.1f, 95.1f, 95.1f, 95.1f, 95.1f);
        // 95.1 × 1.2 ≈ 114.1, above the 88 × 1.2 that the weights alone would give.
        assertEquals(95.1f * 1.2f, rangeTop(plot), 0.01f);
    }

    @Test
    public void targetValueIsPickedInPoundsAndFatTargetSitsOnTheFatScale() {
        pref.setWeighingUnits(1);
        pref.setTargetType(Purpose.WEIGHT, pref.getCurrentProfileUUID());
        pref.setTargetValue(68f, pref.getCurrentProfileUUID());
        launch();
        activity.findViewById(R.id.targetButton).performClick();

        // 68 kg shows as 149.9 lb; 200.0 lb is stored in kilograms
        purpose(R.id.value).performClick();
        Dialog d = dialog(activity, "DialogFragment");
        NumberPicker whole = (NumberPicker) d.findViewById(R.id.numberPickerWhole);
        NumberPicker tenths = (NumberPicker) d.findViewById(R.id.numberPickerFractional);
        // 68 kg × 2.2046223 ≈ 149.91 lb, shown as 149 whole and 9 tenths.
        assertEquals(149, whole.getValue());
        assertEquals(9, tenths.getValue());
        whole.setValue(200);
        tenths.setValue(0);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // 200.0 lb is stored as 200 / 2.2046223 ≈ 90.72 kg.
        assertEquals(200f / 2.2046223f, pref.getTargetValue(pref.getCurrentProfileUUID()), 0.001f);
        assertEquals("200.0 lb", ((TextView) purpose(R.id.text_value)).getText().toString());

        // a fat target of 10 % (its default) is scaled like the fat line, just before it
        purpose(R.id.type).performClick();
        dialog(activity, "DialogFragment").findViewById(R.id.fat).performClick();
        idle();
        // With a fat target the target series sits just before the fat line instead of before the
        // weight.
        assertEquals(Arrays.asList("Weight", "WeightPurpose", "Fat", "Muscle"), titles(plot));
        // The first plotted point is reading 2, whose fat is 25 − 2 = 23.
        float fatOfFirstPoint = 23f;
        // Only the ratio is checked, 10 / 23 ≈ 0.435, so whatever scaling the fat line gets must
        // also apply to its target.
        assertEquals(10f / fatOfFirstPoint, series(plot, "WeightPurpose").getY(0).floatValue()
                / series(plot, "Fat").getY(0).floatValue(), 0.0001f);

        // with the fat line hidden its target is not drawn either
        pref.setIsShowPlotFat(false);
        // Called directly after changing the preference, since nothing on screen triggers a redraw
        // here.
        activity.updatePlot();
        assertFalse(titles(plot).contains("WeightPurpose"));
    }
}
