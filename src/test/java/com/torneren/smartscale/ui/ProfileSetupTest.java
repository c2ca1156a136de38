/*
 * Follows a first run with no stored birthday, where launch shows flipper child 9 and its setup
 * pages. Entering the profile by hand must enable Done only once birthday and height are set, and
 * later readings must be computed from that profile. The Facebook path finds nothing and the back
 * key returns to the chooser. The Google Fit path signs in through an activity result, takes a
 * stored height and goes back to the chooser with the height option hidden. On the first-run
 * profile screen, the back key without a birthday closes the app.
 */
package com.torneren.smartscale.ui;

import static com.torneren.smartscale.Host.idle;
import static com.torneren.smartscale.Host.shownChild;
import static com.torneren.smartscale.ui.ProfileTest.pickBirthday;
import static com.torneren.smartscale.ui.ProfileTest.pickHeight;
import static com.torneren.smartscale.ui.ProfileTest.profile;
import static com.torneren.smartscale.ui.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ViewFlipper;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryApi;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.torneren.smartscale.AppState;
import com.torneren.smartscale.Host;
import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.GoogleFitHelper;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.scalelibrary.MeasureData;
import com.torneren.smartscale.scalelibrary.ScaleProcessor;
import com.torneren.smartscale.scalelibrary.StandInScale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProfileSetupTest {

    private SmartScalePreferences pref;

    @Before
    public void setUp() {
        AppState.reset();
        pref = SmartScalePreferences.getInstance(RuntimeEnvironment.getApplication());
        // Heights are then shown in centimetres, as the "Height: 178 cm" text expects.
        pref.setIsCentimeters(true);
    }

    private static View setup(MainMenuActivity activity, int id) {
        return activity.findViewById(R.id.profileSetupView).findViewById(id);
    }

    private static int page(MainMenuActivity activity) {
        return ((ViewFlipper) setup(activity, R.id.profileSetupFlipper)).getDisplayedChild();
    }

    /** A height in the Google Fit history, as another app wrote it. */
    private static void heightInGoogleFit(float meters) {
        DataSet dataSet = DataSet.create(new DataSource.Builder().setDataType(DataType.TYPE_HEIGHT).build());
        // A single point at timestamp 1 ms in the history.
        DataPoint point = dataSet.createDataPoint().setTimestamp(1, TimeUnit.MILLISECONDS);
        point.getValue(Field.FIELD_HEIGHT).setFloat(meters);
        dataSet.add(point);
        Fitness.HistoryApi.insertData(null, dataSet);
    }

    /** The scale library's own computation, for a man who is not athletic. */
    private static MeasureData computed(float impedance, float weightKg, float heightM, float age) throws Exception {
        // getParams is private, so it is looked up and opened by reflection; its parameter types
        // must match exactly or the lookup throws.
        Method getParams = ScaleProcessor.class.getDeclaredMethod("getParams", float.class, boolean.class,
                boolean.class, float.class, float.class, float.class, long.class);
        getParams.setAccessible(true);
        // Static, so the receiver is null. The two flags are true and false for a man who is not
        // athletic; the 0L is passed for the final long parameter.
        return (MeasureData) getParams.invoke(null, impedance, true, false, weightKg, heightM, age, 0L);
    }

    @Test
    public void enteringByHandOpensMainScreenAndReadingsUseTheProfile() throws Exception {
        StandInScale scale = new StandInScale();
        MainMenuActivity activity = Host.launch(null);
        // Without a stored birthday the launch lands on the setup screen, child 9.
        assertEquals(9, shownChild(activity));

        setup(activity, R.id.manually).performClick();
        assertEquals(2, shownChild(activity));
        View done = profile(activity, R.id.profileDoneOld);
        // Done stays disabled with only a birthday; setting the height enables it.
        assertFalse(done.isEnabled());
        pickBirthday(activity, 1990, Calendar.MAY, 15);
        assertFalse(done.isEnabled());
        pickHeight(activity, 178);
        assertTrue(done.isEnabled());
        done.performClick();
        assertEquals(0, shownChild(activity));

        Host.measure(scale, 80f, 500, System.currentTimeMillis());
        MeasureData saved = new DBWorker(activity).getLastMeasure(pref);
        // The expected values come from the library with the same impedance, weight, height and
        // the stored age, so the saved reading must match that computation.
        MeasureData expected = computed(500f, 80f, 1.78f, pref.getAge(null));
        assertEquals(80f / 1.78f / 1.78f, saved.getBmi(), 0.01f);
        assertEquals(expected.getFat(), saved.getFat(), 0.01f);
        assertEquals(expected.getCalorie(), saved.getCalorie(), 0.1f);
    }

    @Test
    public void facebookFindsNoneAndGoogleFitHeightIsUsedAndBackKeyRules() {
        heightInGoogleFit(1.78f);
        MainMenuActivity activity = Host.launch(null);

        setup(activity, R.id.facebook).performClick();
        setup(activity, R.id.continue_setup_facebook).performClick();
        idle();
        // Facebook returns nothing here, so page 2 shows the nothing-received view and hides the
        // use button.
        assertEquals(2, page(activity));
        assertEquals(View.VISIBLE, setup(activity, R.id.nothing_recived_facebook).getVisibility());
        assertEquals(View.GONE, setup(activity, R.id.use_recived_facebook).getVisibility());
        activity.onBackPressed();
        // Back from a setup sub-page returns to page 0 without finishing the activity.
        assertEquals(0, page(activity));
        assertFalse(activity.isFinishing());

        setup(activity, R.id.google_fit).performClick();
        setup(activity, R.id.continue_setup_googlefit).performClick();
        idle();
        // the sign-in screen the phone shows answers OK
        assertEquals(GoogleFitHelper.REQUEST_OAUTH, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The sign-in result is delivered by hand with RESULT_OK, as the screen it started would
        // return it.
        activity.onActivityResult(GoogleFitHelper.REQUEST_OAUTH, Activity.RESULT_OK, null);
        idle();
        // Page 4 shows the height read from Google Fit: 1.78 m becomes 178 cm.
        assertEquals(4, page(activity));
        assertEquals("Height: 178 cm", text(setup(activity, R.id.height_recived_googlefit)));
        setup(activity, R.id.use_recived_googlefit).performClick();
        // Using it stores the height for the general profile (the null argument).
        assertEquals(178, pref.getHeight(null));
        // gender and age are still missing: back to the chooser, without the height
        assertEquals(9, shownChild(activity));
        assertEquals(0, page(activity));
        // Back on the chooser page, the height option is hidden now that a height is stored.
        assertEquals(View.GONE, setup(activity, R.id.height).getVisibility());

        // on the first run's profile screen, without a birthday the back key closes the app
        setup(activity, R.id.manually).performClick();
        activity.onBackPressed();
        assertEquals(2, shownChild(activity));
        // The screen stays at child 2, but the activity is finishing, because no birthday was ever
        // stored.
        assertTrue(activity.isFinishing());
    }
}
