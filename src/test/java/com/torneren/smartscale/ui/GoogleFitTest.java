/*
 * Robolectric tests that drive MainMenuActivity through the Google Fit opt-in prompt and the
 * settings switch. They check the stored preference, the switch state, the OAuth activity request
 * and the connection of the helper's GoogleApiClient. The first test also feeds readings from
 * StandInScale and reads back which weights reached the Fitness history. Each click is followed by
 * idle(), so work the app posts has run before the asserts. The one exception is the final
 * switch-off in the last test, which is checked at once.
 */
package com.torneren.smartscale.ui;

import static com.torneren.smartscale.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.Switch;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryApi;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.torneren.smartscale.AppState;
import com.torneren.smartscale.Host;
import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.GoogleFitHelper;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.ProfileData;
import com.torneren.smartscale.scalelibrary.StandInScale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitTest {

    private SmartScalePreferences pref;

    @Before
    public void setUp() {
        // Runs before any preference is written, so each test starts from the reset shared state
        // rather than whatever an earlier test left.
        AppState.reset();
        // a complete general profile, so the main screen and its prompt show
        pref = SmartScalePreferences.getInstance(RuntimeEnvironment.getApplication());
        pref.setBithday(1990, 0, 1, null);
        pref.setHeight(180, null);
    }

    /**
     * Reads the activity's private mGoogleFitHelper field by reflection to reach its client for
     * isConnected checks; renaming that field makes the lookup throw NoSuchFieldException, which
     * the tests declare.
     */
    private static GoogleApiClient client(MainMenuActivity activity) throws ReflectiveOperationException {
        java.lang.reflect.Field helper = MainMenuActivity.class.getDeclaredField("mGoogleFitHelper");
        helper.setAccessible(true);
        return ((GoogleFitHelper) helper.get(activity)).getGoogleApiClient();
    }

    /**
     * Takes the next activity started for a result off the shadow's queue, so each call consumes
     * one entry; -1 means nothing was started, as the "No" test expects.
     */
    private static int nextRequestCode(MainMenuActivity activity) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? -1 : started.requestCode;
    }

    /**
     * Reads every TYPE_WEIGHT point from 1 ms up to one second past now; idle() runs before
     * returning, so a callback delivered through the looper has filled the list.
     */
    private static List<DataPoint> uploadedWeights() {
        DataReadRequest request = new DataReadRequest.Builder().read(DataType.TYPE_WEIGHT)
                .setTimeRange(1, System.currentTimeMillis() + 1000, TimeUnit.MILLISECONDS).build();
        final List<DataPoint> points = new ArrayList<>();
        Fitness.HistoryApi.readData(null, request)
                .setResultCallback(result -> points.addAll(result.getDataSet(DataType.TYPE_WEIGHT).getDataPoints()));
        idle();
        return points;
    }

    @Test
    public void promptYesConnectsAndUploadsGeneralProfileReadingsOnly() throws ReflectiveOperationException {
        // A second, custom profile "p2" exists, so switching to it later makes the second reading
        // belong to a profile other than the general one.
        new DBWorker(RuntimeEnvironment.getApplication())
                .saveProfile(new ProfileData("p2", 631152000000L, 170, false, false, 1, 0, 0f, "Ann", 0f));
        StandInScale scale = new StandInScale();
        MainMenuActivity activity = Host.launch(null);
        View prompt = activity.findViewById(R.id.fit_enabled);
        assertEquals(View.VISIBLE, prompt.getVisibility());

        // Tapping Yes must hide the prompt, turn the settings switch on, show the notice and ask
        // for OAuth; the test then plays the OAuth answer itself with RESULT_OK.
        activity.findViewById(R.id.enabledGoogleFitYes).performClick();
        idle();
        assertEquals(View.GONE, prompt.getVisibility());
        assertTrue(((Switch) activity.findViewById(R.id.google_fit_switch)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notice).getVisibility());
        assertEquals(GoogleFitHelper.REQUEST_OAUTH, nextRequestCode(activity));
        activity.onActivityResult(GoogleFitHelper.REQUEST_OAUTH, Activity.RESULT_OK, null);
        idle();
        assertTrue(client(activity).isConnected());

        // advertise reaches the app's running scan; acceptConnection then waits in real time for
        // the app's connectGatt, which happens on a timer thread.
        scale.advertise();
        idle();
        scale.acceptConnection();
        idle();
        // The scale sends only whole seconds (timeMillis / 1000 as UINT32), so the uploaded
        // timestamp is this value truncated, e.g. 12345 ms becomes 12000.
        long taken = System.currentTimeMillis();
        scale.sendReading(80.5f, 500, taken);
        idle();
        // a reading of a custom profile stays out of Google Fit
        pref.setCurrentProfileUUID("p2");
        scale.sendReading(60.5f, 500, System.currentTimeMillis());
        idle();

        List<DataPoint> points = uploadedWeights();
        // Only the 80.5 kg reading of the general profile arrives; the 60.5 kg one taken under
        // "p2" is missing.
        assertEquals(1, points.size());
        assertEquals(80.5f, points.get(0).getValue(Field.FIELD_WEIGHT).asFloat(), 0.001f);
        assertEquals(taken / 1000 * 1000, points.get(0).getTimestamp(TimeUnit.MILLISECONDS));
    }

    /**
     * After No the prompt, switch and preference stay off and no OAuth request starts; a fresh
     * launch must not show the prompt again.
     */
    @Test
    public void promptNoKeepsUploadOffForGood() {
        MainMenuActivity activity = Host.launch(null);
        activity.findViewById(R.id.enabledGoogleFitNo).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.fit_enabled).getVisibility());
        assertFalse(((Switch) activity.findViewById(R.id.google_fit_switch)).isChecked());
        assertFalse(pref.isGoogleFitSendEnabled());
        assertEquals(-1, nextRequestCode(activity));

        MainMenuActivity again = Host.launch(null);
        assertEquals(View.GONE, again.findViewById(R.id.fit_enabled).getVisibility());
    }

    @Test
    public void settingsSwitchRefusedThenConnectedThenOff() throws ReflectiveOperationException {
        // Marks the prompt as already shown, so this launch goes straight to the main screen and
        // the settings button.
        pref.setGoogleFitEnabledScreenWasShow(true);
        MainMenuActivity activity = Host.launch(null);
        activity.findViewById(R.id.settingsButton).performClick();
        Switch upload = (Switch) activity.findViewById(R.id.google_fit_switch);

        upload.performClick();
        idle();
        assertEquals(GoogleFitHelper.REQUEST_OAUTH, nextRequestCode(activity));
        // A cancelled sign-in leaves the preference and the switch off and shows the dialog tagged
        // "GoogleFitConnectionCanselDialog"; its positive button removes the fragment.
        activity.onActivityResult(GoogleFitHelper.REQUEST_OAUTH, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(pref.isGoogleFitSendEnabled());
        assertFalse(upload.isChecked());
        DialogFragment refused = (DialogFragment) activity.getFragmentManager().findFragmentByTag("GoogleFitConnectionCanselDialog");
        assertTrue(refused.getDialog().isShowing());
        ((AlertDialog) refused.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("GoogleFitConnectionCanselDialog"));

        // signed in by now: the switch connects at once and disconnects again
        upload.performClick();
        idle();
        assertTrue(pref.isGoogleFitSendEnabled());
        assertTrue(client(activity).isConnected());
        // No idle() here: turning the switch off must clear the preference and disconnect the
        // client during the click itself.
        upload.performClick();
        assertFalse(pref.isGoogleFitSendEnabled());
        assertFalse(client(activity).isConnected());
    }
}
