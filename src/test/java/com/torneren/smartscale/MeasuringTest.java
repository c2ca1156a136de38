/*
 * Robolectric tests that drive MainMenuActivity with StandInScale readings and with Bluetooth
 * switched off and on. They check the saved measurement, the main screen, history, plot, spoken
 * text and weight units. setUp resets the singletons and stores a complete profile, so readings
 * are computed in full. Helpers read view texts, the last spoken text, the shadow scanner's
 * callback count and private fields through reflection. bluetooth follows the phone's order: scans
 * end, the adapter state changes, then the broadcast goes out.
 */
package com.torneren.smartscale;

import static com.torneren.smartscale.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.scalelibrary.MeasureData;
import com.torneren.smartscale.scalelibrary.ScaleProcessor;
import com.torneren.smartscale.scalelibrary.StandInScale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 5-7: a reading from the stand-in scale through MainMenuActivity, speech, units. */
@RunWith(RobolectricTestRunner.class)
public class MeasuringTest {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    private Context context;
    private SmartScalePreferences pref;
    private DBWorker db;

    @Before
    public void setUp() {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
        pref = SmartScalePreferences.getInstance(context);
        db = new DBWorker(context);
        // the general profile, complete: woman, athletic, 162 cm, 30 years of 365 days
        pref.setIsMale(false, null);
        pref.setIsAthletic(true, null);
        pref.setHeight(162, null);
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.DAY_OF_YEAR, -30 * 365);
        // Calendar's zero-based month is passed to setBithday as it is read.
        pref.setBithday(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH), null);
        pref.setWeighingUnits(0);
    }

    @Test
    public void readingIsComputedForTheProfileSavedShownAndSpoken() {
        // Only muscle's own announcement is off; its delta setting stays on, and the spoken text
        // below relies on that.
        pref.setTTSMuscle(false);
        long now = System.currentTimeMillis();
        // The reading 40 days earlier is the base for the differences: 60 kg against the new 58.6
        // kg gives the 1.4 kg drop.
        db.saveMeasurement(new MeasureData(22f, 55f, 34f, 2000f, 3f, 22.9f, 60f, now - 40 * DAY, now - 40 * DAY), pref);
        StandInScale scale = new StandInScale();
        MainMenuActivity activity = Host.launch(null);

        // Impedance 500 lets the app compute fat, muscle and water; now is the reading's own time.
        Host.measure(scale, 58.6f, 500, now);

        byte[] time = scale.getWrittenTime();
        // The time the app writes to the scale begins with a byte 2, then the epoch seconds as a
        // little-endian int in bytes 1 to 4. The 30 s margin allows for the delay before the
        // write.
        assertEquals(2, time[0]);
        long seconds = ByteBuffer.wrap(time, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        assertTrue(Math.abs(seconds - now / 1000) < 30);
        // woman, athletic, 1.62 m, 30 years, impedance 500
        MeasureData saved = db.getLastMeasure(pref);
        // The saved date keeps whole seconds only: a now of 1234567 ms is saved as 1234000.
        assertEquals(now / 1000 * 1000, saved.getDate());
        // the day key of a reading is that day's midnight, to the millisecond
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(now);
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), ScaleProcessor.dateToTimeStamp(now));
        assertEquals(58.6f, saved.getWeight(), 0.001f);
        // BMI from the 1.62 m height: 58.6 / (1.62 × 1.62) = 58.6 / 2.6244 ≈ 22.33.
        assertEquals(22.33f, saved.getBmi(), 0.01f);
        assertEquals(20.72f, saved.getFat(), 0.01f);
        assertEquals(35.29f, saved.getMuscle(), 0.01f);
        assertEquals(56.38f, saved.getWater(), 0.01f);
        View main = activity.findViewById(R.id.mainMenuMeasureData);
        // The weight view shows the integer part only, while fat shows one decimal and a percent
        // sign.
        assertEquals("58", text(main, R.id.weight));
        assertEquals("20.7%", text(main, R.id.fat));
        assertEquals("35.3%", text(main, R.id.muscle));
        assertEquals("22.3", text(main, R.id.bmi));
        // differences to the reading 40 days before, history and plot take the new reading
        assertEquals("1.4", text(activity.findViewById(R.id.dif30), R.id.tv_weight));
        // Two history rows: the reading from 40 days back and the new one.
        assertEquals(2, ((ListView) activity.findViewById(R.id.listHistory)).getAdapter().getCount());
        XYSeries weights = (XYSeries) ((XYPlot) activity.findViewById(R.id.mySimpleXYPlot)).getSeriesSet().iterator().next();
        // The last point of the plot's first series is the new weight.
        assertEquals(58.6f, weights.getY(weights.size() - 1).floatValue(), 0.01f);
        // muscle is not announced (TTS setting off), its change is; the scope is 30 days
        assertEquals("Weight: 58.6 kilogrammes., Fat: 20.7 %, Body mass index: 22.3, Changes for last 30 days: "
                + "Weight: Minus 1.4 kilogrammes., Fat: Minus 1.3 %, Muscle: Plus 1.3 %, Body mass index: Minus 0.6, ", spoken());
    }

    @Test
    public void storedReadingsFollowTheSixtySecondRuleAndTheirSetting() throws Exception {
        StandInScale scale = new StandInScale();
        MainMenuActivity activity = Host.launch(null);
        long now = System.currentTimeMillis();

        // taken 2 minutes before the connection: dropped
        Host.measure(scale, 70f, 0, now - 120000);
        assertNull(db.getLastMeasure(pref));

        // Turning the switch on first shows a notice; only its positive button sets the
        // preference.
        activity.findViewById(R.id.saved_measurements_switch).performClick();
        idle();
        DialogFragment notice = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("DownloadStoredMeasurementNotificationDialog");
        ((AlertDialog) notice.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(pref.isDownloadStoredMeasurements());

        // now kept; without impedance only weight and BMI
        scale.sendReading(70f, 0, now - 120000);
        idle();
        MeasureData saved = db.getLastMeasure(pref);
        assertEquals(70f, saved.getWeight(), 0.001f);
        // 70 / 2.6244 ≈ 26.67, from the profile height of 1.62 m.
        assertEquals(26.67f, saved.getBmi(), 0.01f);
        assertEquals(-1f, saved.getFat(), 0f);
        assertEquals(-1f, saved.getMuscle(), 0f);
        assertEquals(-1f, saved.getWater(), 0f);
        View main = activity.findViewById(R.id.mainMenuMeasureData);
        // With fat, muscle and water at -1, the main screen shows its no-data view.
        assertEquals(View.VISIBLE, main.findViewById(R.id.noData).getVisibility());
        assertEquals("Weight: 70.0 kilogrammes., Body mass index: 26.7, ", spoken());

        // an older stored reading is saved, only beeps and leaves the main screen on the newest
        SoundPool beeps = field(activity.getTtsHelper(), "soundPool");
        shadowOf(beeps).clearPlayed();
        // 300 s back is older than the saved reading from 120 s back, so it goes to history but
        // leaves the main screen and speech unchanged.
        scale.sendReading(69f, 0, now - 300000);
        idle();
        assertEquals(2, db.getAllData(pref).size());
        assertTrue(shadowOf(beeps).wasResourcePlayed(R.raw.measurement_sound));
        assertEquals("Weight: 70.0 kilogrammes., Body mass index: 26.7, ", spoken());
        assertEquals("70", text(main, R.id.weight));
    }

    @Test
    public void pairingSavesTheScaleWhichConnectsDirectlyUntilResetPair() throws Exception {
        // With pairing on, the first scale found is stored as the last device address.
        pref.setCreatePair(true);
        StandInScale scale = new StandInScale();
        MainMenuActivity activity = Host.launch(null);

        assertEquals(1, scale.advertise());
        idle();
        assertEquals(StandInScale.ADDRESS, ScaleProcessor.getLastDeviceAddres());
        scale.acceptConnection();
        idle();
        View resetPair = activity.findViewById(R.id.broke_pair);
        // The reset-pair control appears only once a paired scale has connected.
        assertEquals(View.VISIBLE, resetPair.getVisibility());

        // the scale drops the link: the app connects to the saved address without scanning
        dropLink();
        // scans() counts the scanner's live callbacks, so 0 means the reconnect started no scan.
        assertEquals(0, scans());
        scale.acceptConnection();
        idle();

        resetPair.performClick();
        // The reset clears the saved address, so the next dropped link falls back to a single
        // scan.
        assertNull(ScaleProcessor.getLastDeviceAddres());
        dropLink();
        assertEquals(1, scans());
    }

    @Test
    public void bluetoothOffAtStartAndSwitchedOffAndOn() throws Exception {
        StandInScale scale = new StandInScale();
        Intent launcher = new Intent(context, MainMenuActivity.class).setAction(Intent.ACTION_MAIN);
        // Bluetooth LE is present but the adapter is off, so the app asks the user to enable
        // Bluetooth instead of scanning.
        MainMenuActivity activity = Host.launch(launcher, true, false);

        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertEquals(0, scans());
        // The adapter is on before the result arrives, as it is on a phone after the user agrees.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, scans());

        // Off ends the scan and on starts exactly one again; a reading taken afterwards is still
        // saved.
        bluetooth(false);
        assertEquals(0, scans());
        bluetooth(true);
        assertEquals(1, scans());
        Host.measure(scale, 70f, 0, System.currentTimeMillis());
        assertNotNull(db.getLastMeasure(pref));
    }

    @Test
    public void scanInternalErrorRecordsCrashUntilShutdown() {
        MainMenuActivity activity = Host.launch(null);

        // The list is copied first, because a callback that fails may change the scanner's list
        // during the loop.
        for (ScanCallback scan : new ArrayList<>(shadowOf(scanner()).getScanCallbacks())) {
            scan.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        }
        idle();
        assertTrue(pref.isBTCrash());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("BluetoothCrashDialog"));

        // The shutdown broadcast clears the crash flag.
        context.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle();
        assertFalse(pref.isBTCrash());
    }

    @Test
    public void scanRetryAfterAFailedStartOutlivesBluetoothSwitchedOff() throws Exception {
        MainMenuActivity activity = Host.launch(null);
        ScaleProcessor processor = field(activity, "mScaleProcessor");
        // Stopping the running scan sends startScanning below down the start path again.
        processor.stopScanning();
        // for a moment the phone has no LE scanner, so the scan does not start
        Field leScanner = ScaleProcessor.class.getDeclaredField("mBluetoothLeScanner");
        leScanner.setAccessible(true);
        // A null static scanner makes the next start fail.
        leScanner.set(null, null);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The retry runs on another thread, so its exceptions reach only the default handler;
        // collecting them lets the test see them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            activity.startScanning();
            assertFalse(processor.isScanning());
            bluetooth(false);
            // the retry comes a second after the failed start
            Thread.sleep(1500);
        } finally {
            // Restored in finally, so a failed assertion does not leave the handler in place for
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // An empty list compares equal only when no thread died.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void weightShowsInKgLbAndStAsSettingsChoose() {
        long now = System.currentTimeMillis();
        // 82 kg 40 days back and 80.4 kg now make a 30-day difference of 1.6 kg.
        db.saveMeasurement(new MeasureData(22f, 55f, 34f, 2000f, 3f, 30f, 82f, now - 40 * DAY, now - 40 * DAY), pref);
        db.saveMeasurement(new MeasureData(21f, 55f, 35f, 2000f, 3f, 30.6f, 80.4f, now, now), pref);
        MainMenuActivity activity = Host.launch(null);
        View main = activity.findViewById(R.id.mainMenuMeasureData);
        View dif30 = activity.findViewById(R.id.dif30);
        activity.findViewById(R.id.settingsButton).performClick();
        View units = activity.findViewById(R.id.weighing_units);

        // The whole part, the decimal part and the unit sit in three views: 80.4 kg shows as "80",
        // ":4" and ":kg".
        assertEquals("80 :4 :kg", weight(main));
        assertEquals("1.6 kg ", text(dif30, R.id.tv_weight) + text(dif30, R.id.tv_weight_units));

        units.findViewById(R.id.tv1).performClick();
        assertEquals(1, pref.getWeighingUnits());
        // 80.4 kg ≈ 177.25 lb, shown as 177 and :2; the 1.6 kg difference is about 3.5 lb.
        assertEquals("177 :2 :lb", weight(main));
        assertEquals("3.5 lb ", text(dif30, R.id.tv_weight) + text(dif30, R.id.tv_weight_units));

        // 177.25 lb = 12 st 9.25 lb
        units.findViewById(R.id.tv2).performClick();
        // The 9.25 lb remainder shows as 9.3. The 3.5 lb difference is below 14 lb, so its stone
        // part is 0.
        assertEquals("12: :9.3 :lb", weight(main));
        assertEquals("0: 3.5 lb ", text(dif30, R.id.tv_weight) + text(dif30, R.id.tv_weight_units));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String weight(View main) {
        return text(main, R.id.weight) + " " + text(main, R.id.weight_part) + " " + text(main, R.id.weight_unit);
    }

    private static String spoken() {
        // The last text given to the most recently created TextToSpeech, so each check sees only
        // the latest utterance.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static BluetoothLeScanner scanner() {
        return BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }

    private static int scans() {
        // A stopped scan leaves the shadow scanner's list, so the size is the number of running
        // scans.
        return shadowOf(scanner()).getScanCallbacks().size();
    }

    /** The phone switches Bluetooth: its scans end with it, then the state broadcast goes out. */
    private static void bluetooth(boolean on) {
        if (!on) {
            for (ScanCallback scan : new ArrayList<>(shadowOf(scanner()).getScanCallbacks())) {
                scanner().stopScan(scan);
            }
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        // The app's receiver gets this broadcast only when idle runs the main looper.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        idle();
    }

    /** The scale ends the app's link, as it does when it goes to sleep. */
    private static void dropLink() throws Exception {
        // ScaleProcessor's connection is static, so it is read with a null owner.
        BluetoothGatt link = field(null, "mBluetoothGatt", ScaleProcessor.class);
        shadowOf(link).notifyDisconnection(StandInScale.ADDRESS);
        idle();
    }

    private static <T> T field(Object owner, String name) throws Exception {
        // owner must not be null here; static fields go through the three-argument form with the
        // class given.
        return field(owner, name, owner.getClass());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name, Class<?> type) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
