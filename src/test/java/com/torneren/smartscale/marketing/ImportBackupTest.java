/*
 * Covers files opened with the app and the database backup and restore, as the activity shows
 * them. setUp gives the draft profile a birthday and a height and picks the first weighing unit.
 * It also routes every AsyncTask background part into a list, so a test decides when that work
 * runs. The tests cover a CSV that replaces and adds readings, a backup made on a reading and
 * restored after two confirmations, and which backup period and last backup time lead a reading to
 * write a backup file.
 */
package com.torneren.smartscale.marketing;

import static com.torneren.smartscale.Host.idle;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.torneren.smartscale.AppState;
import com.torneren.smartscale.Host;
import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.scalelibrary.MeasureData;
import com.torneren.smartscale.scalelibrary.ScaleProcessor;
import com.torneren.smartscale.scalelibrary.ScaleProcessorCallback;
import com.torneren.smartscale.scalelibrary.StandInScale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 10 and 11: a measurement file opened with the app, the database backup and its restore. */
@RunWith(RobolectricTestRunner.class)
public class ImportBackupTest {

    /**
     * One day in ms, used to set a last backup time 32 days back.
     */
    private static final long DAY = 86_400_000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private SmartScalePreferences pref;
    // the app's AsyncTasks hand their background part here; the test runs it
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        AppState.reset();
        pref = SmartScalePreferences.getInstance(context);
        pref.setBithday(1990, 0, 1, null);
        pref.setHeight(180, null);
        pref.setWeighingUnits(0);
        // Background parts now wait in the list until runBackground, which lets a test check the
        // screen while an import is still pending.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    @Test
    public void csvOpenedWithTheAppIsImported() throws Exception {
        // the import saves on the app's own background thread while the set-up reads the screens
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // An empty CSV must still finish the import, hide the import panel and show the main
        // screen, with nothing stored.
        MainMenuActivity empty = Host.launch(folder.newFile("empty.csv"));
        Host.waitForImport(empty);
        assertEquals(View.GONE, empty.findViewById(R.id.importData).getVisibility());
        assertEquals(0, Host.shownChild(empty));
        assertEquals(0, new DBWorker(context).getAllData(pref).size());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long first = sdf.parse("2026-01-01 08:00:00").getTime();
        // This stored reading has the same time as the CSV's first line, so the import is expected
        // to replace 85 with 80.
        new DBWorker(context).saveMeasurement(new MeasureData(20f, 55f, 40f, 1800f, 3f, 24f, 85f, first, first), pref);
        File csv = folder.newFile("measurements.csv");
        // The file has a header line, semicolon separators and trailing empty fields; the
        // "yesterday" line cannot be parsed.
        String text = "Date;Weight;Fat;Muscle;BMI;Bones;Fatless mass;Kkal\n"
                + "2026-01-01 08:00:00;80.0;20.0%;40.0%;24.7;3.0;0;1800;;;;;;;\n"
                + "yesterday;x;y;z;1;2;0;3;;;;;;;\n"
                + "2026-01-05 08:00:00;78.6;19.5%;40.5%;24.3;3.0;0;1790;;;;;;;\n";
        Files.write(csv.toPath(), text.getBytes(StandardCharsets.UTF_16));

        MainMenuActivity activity = Host.launch(csv);
        Host.waitForImport(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.importData).getVisibility());
        assertEquals(0, Host.shownChild(activity));
        // The weight view holds only the whole kilograms of the newest reading: 78.6 shows as
        // "78".
        assertEquals("78", shownWeight(activity));
        ArrayList<MeasureData> stored = new DBWorker(context).getAllData(pref);
        // the bad line is skipped, the reading of 1 January replaces the stored one
        assertEquals(2, stored.size());
        // getAllData lists the newest first here, so index 1 is the replaced reading and index 0
        // is the one of 5 January.
        assertEquals(80f, stored.get(1).getWeight(), 0.001f);
    }

    @Test
    public void backupOnMeasurementIsRestoredFromTheOpenedFile() throws Exception {
        StandInScale scale = new StandInScale();
        MainMenuActivity activity = Host.launch(null);
        // The day period makes the first reading write a backup.
        choosePeriod(activity, R.id.day);
        scale.advertise();
        idle();
        scale.acceptConnection();
        idle();
        scale.sendReading(80.4f, 500, System.currentTimeMillis());
        idle();
        File[] backups = backupDir().listFiles();
        // Exactly one backup file is expected after that single reading.
        assertEquals(1, backups.length);
        // the backup goes to a new phone that has a first reading of its own: both files then have
        // the same header, so a connection kept open from before would not see the restore
        context.deleteDatabase(DBWorker.DB_NAME);
        // The new phone's reading is a minute in the future, so it is the newest and shows as "90"
        // before the restore.
        long later = System.currentTimeMillis() + 60_000;
        new DBWorker(context).saveMeasurement(new MeasureData(20f, 55f, 40f, 1800f, 3f, 27.8f, 90.2f, later, later), pref);

        MainMenuActivity restoring = Host.launch(backups[0]);
        assertEquals("90", shownWeight(restoring));
        // The restore asks for two confirmations in turn, then shows the import panel while the
        // work waits in the background list.
        confirm(restoring, "ImportDbDialog");
        confirm(restoring, "ConfirmImportDbDialog");
        assertEquals(View.VISIBLE, restoring.findViewById(R.id.importData).getVisibility());
        runBackground();

        assertEquals(View.GONE, restoring.findViewById(R.id.importData).getVisibility());
        // After the background work runs, the panel is gone and the screen and the store hold only
        // the backed-up 80.4 reading.
        assertEquals("80", shownWeight(restoring));
        assertEquals(1, new DBWorker(context).getAllData(pref).size());
    }

    @Test
    public void backupIsMadeWhenThePeriodHasTurned() throws Exception {
        MainMenuActivity activity = Host.launch(null);
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        int firstDay = calendar.getFirstDayOfWeek();
        // If today is the first day of the week, the next day is used (firstDay % 7 + 1, so 7
        // becomes 1); otherwise the first day itself. Either way the result is another day of the
        // same week.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.get(Calendar.DAY_OF_WEEK) == firstDay ? firstDay % 7 + 1 : firstDay);
        long otherDayThisWeek = calendar.getTimeInMillis();
        calendar.setTimeInMillis(now);
        // After the 14th this goes back to the 1st, otherwise forward to the 28th; the two are at
        // least 14 days apart, so another week of the same month. For example, the 20th gives the
        // 1st.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) > 14 ? 1 : 28);
        long otherWeekThisMonth = calendar.getTimeInMillis();
        // period row, last backup time, whether a reading makes a backup
        Object[][] cases = {
                {R.id.none, 0L, false},
                {R.id.day, now, false}, {R.id.day, otherDayThisWeek, true},
                {R.id.week, otherDayThisWeek, false}, {R.id.week, otherWeekThisMonth, true},
                {R.id.month, otherWeekThisMonth, false}, {R.id.month, now - 32 * DAY, true},
        };
        // Each case sets the period and the last backup time, then delivers a reading dated now
        // and counts the files written.
        for (Object[] c : cases) {
            choosePeriod(activity, (Integer) c[0]);
            pref.setLastDatabaseBackupTime((Long) c[1]);
            receive(new MeasureData(20f, 55f, 40f, 1800f, 3f, 24.8f, 80.4f, now, now));

            File[] made = backupDir().listFiles();
            // listFiles returns null while the backup folder does not exist, which counts as no
            // backup.
            int count = made == null ? 0 : made.length;
            assertEquals("period row " + c[0] + ", last backup " + c[1], (Boolean) c[2] ? 1 : 0, count);
            for (int i = 0; i < count; i++) {
                // Files are deleted so the next case starts from an empty folder.
                made[i].delete();
            }
        }
    }

    /** Runs the captured background parts on a thread of their own, then their results. */
    private void runBackground() throws InterruptedException {
        // Each task runs on its own thread and is joined before the next one, so the tasks run one
        // at a time, in order, off the test thread.
        for (Runnable task : background) {
            Thread thread = new Thread(task);
            thread.start();
            thread.join();
        }
        // The list is cleared so a later call does not run the same tasks again; idle() then
        // delivers the results they posted to the main looper.
        background.clear();
        idle();
    }

    private static String shownWeight(MainMenuActivity activity) {
        return ((TextView) activity.findViewById(R.id.mainMenuMeasureData).findViewById(R.id.weight)).getText().toString();
    }

    private static File backupDir() {
        // Backups are looked for in the SmartScaleBackup folder of external storage.
        return new File(Environment.getExternalStorageDirectory(), "SmartScaleBackup");
    }

    /** Settings' backup row, then a row of DbBackupPeriodDialog. */
    private static void choosePeriod(MainMenuActivity activity, int row) {
        activity.findViewById(R.id.dbbackup).performClick();
        idle();
        // The period dialog is found under the tag "DialogFragment", and the clicked row id picks
        // the period.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogFragment");
        dialog.getDialog().findViewById(row).performClick();
        idle();
    }

    private static void confirm(MainMenuActivity activity, String tag) {
        // The dialog is looked up by its tag, and its positive button is pressed as a user would
        // press it.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A reading as ScaleProcessor hands it to the activity's callback. */
    private static void receive(MeasureData data) throws ReflectiveOperationException {
        // The callback is read from a static field, hence field.get(null), and called directly.
        // This delivers the reading without a scale connection.
        Field field = ScaleProcessor.class.getDeclaredField("mScaleProcessorCallback");
        field.setAccessible(true);
        ((ScaleProcessorCallback) field.get(null)).onDataRecive(data);
        idle();
    }
}
