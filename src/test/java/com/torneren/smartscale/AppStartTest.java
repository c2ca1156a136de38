/*
 * Robolectric tests of which main-flipper child shows after launch. With no profile data the app
 * opens child 9. With birthday, height, kilogram units and one saved reading it opens child 0 and
 * shows that reading. setUp clears the app's singletons, so each test starts like a fresh install.
 */
package com.torneren.smartscale;

import static com.torneren.smartscale.Host.shownChild;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.scalelibrary.MeasureData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void freshInstallShowsProfileSetUp() {
        MainMenuActivity activity = Host.launch(null);

        // Index 9 is the profile set-up child of the main flipper.
        assertEquals(9, shownChild(activity));
    }

    @Test
    public void completeProfileShowsMainScreenWithLastWeight() {
        Context context = RuntimeEnvironment.getApplication();
        SmartScalePreferences pref = SmartScalePreferences.getInstance(context);
        pref.setBithday(1990, 0, 1, null);
        pref.setHeight(180, null);
        pref.setWeighingUnits(0);
        long now = System.currentTimeMillis();
        // Saved through DBWorker with the preferences, the same way the app saves a reading.
        new DBWorker(context).saveMeasurement(new MeasureData(20f, 55f, 40f, 1800f, 3f, 24.8f, 80.4f, now, now), pref);

        MainMenuActivity activity = Host.launch(null);

        assertEquals(0, shownChild(activity));
        TextView weight = (TextView) activity.findViewById(R.id.mainMenuMeasureData).findViewById(R.id.weight);
        // This view holds only the whole kilograms: 80.4 kg shows as "80", and the decimal goes to
        // a separate view.
        assertEquals("80", weight.getText().toString());
    }
}
