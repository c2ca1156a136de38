package com.torneren.smartscale.ui;

import static com.torneren.smartscale.Host.idle;
import static com.torneren.smartscale.Host.shownChild;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;

import com.torneren.smartscale.AppState;
import com.torneren.smartscale.Host;
import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.TextToSpeechHelper;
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

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;

    private SmartScalePreferences pref;

    @Before
    public void setUp() {
        AppState.reset();
        pref = SmartScalePreferences.getInstance(RuntimeEnvironment.getApplication());
        // Fixed birthday, height and units, so the computed values and spoken text depend only on
        // each test's own inputs.
        pref.setBithday(1990, 0, 1, null);
        pref.setHeight(180, null);
        pref.setWeighingUnits(0);
    }

    /**
     * Advertising must come first so the app has seen the scale before it is asked to connect;
     * each idle lets the app react before the next step.
     */
    private static void connect(StandInScale scale) {
        scale.advertise();
        idle();
        scale.acceptConnection();
        idle();
    }

    /**
     * Reads the private soundPool field of the activity's TextToSpeechHelper by reflection, then
     * asks Robolectric's SoundPool shadow whether the measurement sound played; a renamed field
     * throws NoSuchFieldException.
     */
    private static boolean beeped(MainMenuActivity activity) throws ReflectiveOperationException {
        java.lang.reflect.Field pool = TextToSpeechHelper.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(activity.getTtsHelper())).wasResourcePlayed(R.raw.measurement_sound);
    }

    @Test
    public void nextAnnouncementFollowsSettingsAndTtsSettings() throws ReflectiveOperationException {
        // The stored 82 is the baseline the spoken change is taken from: the later reading 80.5 −
        // 82 = −1.5, matched below as Minus 1.5 kilogrammes.
        long now = System.currentTimeMillis();
        // in the window the 7-day differences compare with
        new DBWorker(RuntimeEnvironment.getApplication())
                .saveMeasurement(new MeasureData(30f, 50f, 30f, 1800f, 3f, 30f, 82f, now - 10 * DAY, now - 10 * DAY), pref);
        StandInScale scale = new StandInScale();
        MainMenuActivity activity = Host.launch(null);

        activity.findViewById(R.id.settingsButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tts_layout_ok).getVisibility());
        activity.findViewById(R.id.tts_double_button).findViewById(R.id.tv1).performClick(); // 7 days
        // Clicking the sound switch here is why beeped must be false at the end.
        activity.findViewById(R.id.tts_sound_switch).performClick();
        activity.findViewById(R.id.tts_settings).performClick();
        assertEquals(10, shownChild(activity));
        View ttsSettings = activity.findViewById(R.id.ttsSettingsView);
        // The expected text keeps fat, BMI, weight change and muscle change but lacks the weight
        // value, fat change, muscle value and BMI change, so each click here toggles one item.
        for (int id : new int[]{R.id.weight, R.id.fat_delta, R.id.muscle, R.id.bmi_delta}) {
            ttsSettings.findViewById(id).performClick();
        }
        ttsSettings.findViewById(R.id.done).performClick();
        assertEquals(1, shownChild(activity));

        connect(scale);
        scale.sendReading(80.5f, 500, System.currentTimeMillis());
        idle();

        // Robolectric's shadow keeps the last text sent to the most recent TextToSpeech instance.
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        assertTrue(spoken, spoken.matches("Fat: [0-9.]+ %, Body mass index: [0-9.]+, Changes for last 7 days: "
                + "Weight: Minus 1\\.5 kilogrammes\\., Muscle: (Plus|Minus) [0-9.]+ %, "));
        assertFalse(beeped(activity));
    }

    @Test
    public void createPairOffForgetsTheScaleAndStopsSavingIt() {
        pref.setCreatePair(true);
        StandInScale scale = new StandInScale();
        MainMenuActivity activity = Host.launch(null);
        connect(scale);
        // With pairing on, connecting stores the scale's address.
        assertEquals(StandInScale.ADDRESS, ScaleProcessor.getLastDeviceAddres());

        activity.findViewById(R.id.settingsButton).performClick();
        activity.findViewById(R.id.pair_switch).performClick();
        idle();
        assertFalse(pref.isCreatePair());
        assertNull(ScaleProcessor.getLastDeviceAddres());
        // The broken-pair control is hidden once no pair is kept.
        assertEquals(View.GONE, activity.findViewById(R.id.broke_pair).getVisibility());
        // the app scans again and no longer saves the scale it finds
        assertEquals(1, scale.advertise());
        idle();
        assertNull(ScaleProcessor.getLastDeviceAddres());
    }

    @Test
    public void aboutAndTipsLeadBackToSettings() {
        MainMenuActivity activity = Host.launch(null);
        activity.findViewById(R.id.settingsButton).performClick();

        activity.findViewById(R.id.abaut_application).performClick();
        assertEquals(3, shownChild(activity));
        // describe renders the shown views as text, and the about page's version line is checked
        // in it.
        assertTrue(Host.describe(activity).contains("Version 1.0"));
        activity.findViewById(R.id.aboutDone).performClick();
        assertEquals(1, shownChild(activity));

        activity.findViewById(R.id.google_fit_tips).performClick();
        assertEquals(8, shownChild(activity));
        activity.findViewById(R.id.tipsDone).performClick();
        assertEquals(1, shownChild(activity));
        activity.findViewById(R.id.google_fit_tips).performClick();
        // Back from the tips page must return to settings, as tipsDone does.
        activity.onBackPressed();
        assertEquals(1, shownChild(activity));

        activity.findViewById(R.id.settingsDone).performClick();
        assertEquals(0, shownChild(activity));
    }
}
