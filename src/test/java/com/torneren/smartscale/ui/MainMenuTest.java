/*
 * Drives the main menu screen through its launches and checks what the user sees. It covers the
 * options menu and the screens it flips to, the quick-start and best-practice tips and when they
 * come back, the dialog shown for the launcher intent with the false flag, and German text and
 * speech. Each test starts from AppState.reset() and a stored birthday and height. It may change
 * the default locale, which the @After method puts back so later tests are unaffected.
 */
package com.torneren.smartscale.ui;

import static com.torneren.smartscale.Host.shownChild;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.torneren.smartscale.AppState;
import com.torneren.smartscale.Host;
import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.scalelibrary.StandInScale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * One hour in milliseconds (60 × 60 × 1000), used to move the stored help time back by whole
     * hours.
     */
    private static final long HOUR = 3600000L;

    private SmartScalePreferences pref;
    /**
     * Captured when the test instance is built, before any test calls Locale.setDefault, so
     * restoreLocale can undo the German locale.
     */
    private final Locale saved = Locale.getDefault();

    @Before
    public void setUp() {
        AppState.reset();
        pref = SmartScalePreferences.getInstance(RuntimeEnvironment.getApplication());
        // Month 0 is January, as in Calendar. With a birthday and height stored, launch goes
        // straight to the main screen; ProfileSetupTest stores neither and its launch shows
        // flipper child 9 instead.
        pref.setBithday(1990, 0, 1, null);
        pref.setHeight(180, null);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void optionsMenuOpensSettingsAndHistory() {
        MainMenuActivity activity = Host.launch(null);
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Settings", menu.findItem(0).getTitle().toString());
        assertEquals("History", menu.findItem(1).getTitle().toString());

        activity.onOptionsItemSelected(menu.findItem(0));
        // Settings is flipper child 1; back returns to the menu so History can be chosen, and
        // History is child 4.
        assertEquals(1, shownChild(activity));
        // the text-to-speech row as the engine answered, not as it was before it answered
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tts_layout_ok).getVisibility());
        activity.onBackPressed();
        activity.onOptionsItemSelected(menu.findItem(1));
        assertEquals(4, shownChild(activity));
    }

    @Test
    public void tipsComeBackTwentyHoursAfterClose() {
        MainMenuActivity first = Host.launch(null);
        View quickStart = first.findViewById(R.id.quick_start);
        View bestPractice = first.findViewById(R.id.best_prectice);
        // On a first launch only the quick-start card shows; dismissing it brings up best
        // practice, and closing that hides both.
        assertEquals(View.VISIBLE, quickStart.getVisibility());
        assertEquals(View.GONE, bestPractice.getVisibility());
        quickStart.findViewById(R.id.dont_show_button).performClick();
        assertEquals(View.GONE, quickStart.getVisibility());
        assertEquals(View.VISIBLE, bestPractice.getVisibility());
        bestPractice.findViewById(R.id.close_button).performClick();
        assertEquals(View.GONE, bestPractice.getVisibility());

        // Nineteen hours after the last showing is under the twenty of the test name, so neither
        // tip shows.
        pref.setHelpLastShowTime(System.currentTimeMillis() - 19 * HOUR);
        MainMenuActivity second = Host.launch(null);
        assertEquals(View.GONE, second.findViewById(R.id.quick_start).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.best_prectice).getVisibility());

        // Twenty-one hours back passes that mark, and best practice shows again while quick start
        // stays dismissed.
        pref.setHelpLastShowTime(System.currentTimeMillis() - 21 * HOUR);
        MainMenuActivity third = Host.launch(null);
        assertEquals(View.GONE, third.findViewById(R.id.quick_start).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.best_prectice).getVisibility());
    }

    @Test
    public void deviceWithoutBluetoothLeGetsUnsupportedDialogAndNoScan() {
        StandInScale scale = new StandInScale();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Launched with a launcher intent and the false flag, unlike the null launches elsewhere.
        Host.launch(intent, false);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Unsupported configuration", shadowOf(dialog).getTitle().toString());
        // The scale is created before the launch and reports 0 from advertise(), which the test
        // takes as no scan having started.
        assertEquals(0, scale.advertise());
    }

    @Test
    public void germanDeviceShowsGermanAndWithoutItsVoiceSaysSo() {
        Locale.setDefault(Locale.GERMANY);
        MainMenuActivity activity = Host.launch(null);
        activity.findViewById(R.id.settingsButton).performClick();

        View settings = activity.findViewById(R.id.settingsView);
        assertEquals("Einstellungen", ((TextView) settings.findViewById(R.id.title)).getText().toString());
        // the host's engine has only the US voice
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tts_layout_language_missing).getVisibility());
    }

    @Test
    public void germanDeviceSpeaksTheReadingInGerman() {
        Locale.setDefault(Locale.GERMANY);
        // Registers German with the shadow speech engine; without this the engine has only the US
        // voice, as in the test above.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        StandInScale scale = new StandInScale();
        Host.launch(null);

        Host.measure(scale, 80.4f, 0, System.currentTimeMillis());
        // The BMI is 80.4 / 1.8² = 80.4 / 3.24 ≈ 24.8. Both numbers are spoken with the German
        // decimal comma.
        assertEquals("Gewicht: 80,4 Kilogramm., Body-Mass-Index: 24,8, ",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
