/*
 * Checks that the preferences keep body values per profile UUID. The null UUID holds a draft that
 * stays apart from stored profiles. setUp stores profile p1 with birthday -1 and height -1, and
 * the tests read defaults, per-profile values and the age derived from the birthday.
 */
package com.torneren.smartscale.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.torneren.smartscale.AppState;
import com.torneren.smartscale.inmemory.ProfileData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartScalePreferencesTest {

    private SmartScalePreferences pref;

    @Before
    public void setUp() {
        AppState.reset();
        Context context = RuntimeEnvironment.getApplication();
        pref = SmartScalePreferences.getInstance(context);
        new DBWorker(context).saveProfile(new ProfileData("p1", -1L, -1, false, true, 1, 0, 0f, "Bob", 0f));
    }

    @Test
    public void nullUuidHoldsDraftValuesApartFromStoredProfile() {
        pref.setIsMale(false, null);
        pref.setHeight(165, null);
        // These setters write to p1 only, so the draft's 165 and female setting must stay
        // unchanged.
        pref.setHeight(190, "p1");
        pref.setIsAthletic(true, "p1");

        assertFalse(pref.isMale(null));
        assertEquals(165, pref.getHeight(null));
        // p1's male flag comes from the stored ProfileData, since no setter touched it.
        assertTrue(pref.isMale("p1"));
        assertEquals(190, pref.getHeight("p1"));
        // The height in cm is converted to meters: 190 gives 1.9.
        assertEquals(1.9f, pref.getHeightMeters("p1"), 0.001f);
        assertTrue(pref.isAthletic("p1"));
        assertFalse(pref.isAthletic(null));
    }

    @Test
    public void missingBirthdayAndHeightUseDefaults() {
        assertEquals(-1L, pref.getBithday("p1"));
        // A birthday of -1 gives a default age of 40, and a height of -1 gives 1.7 m.
        assertEquals(40f, pref.getAge("p1"), 0f);
        assertEquals(1.7f, pref.getHeightMeters("p1"), 0f);
        assertEquals(-1, pref.getHeight("unknown"));
    }

    @Test
    public void ageFollowsBirthday() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        pref.setBithday(c.get(java.util.Calendar.YEAR) - 30, c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH), "p1");
        // The birthday is set 30 years before today, so the age is expected within 0.05 years of
        // 30.
        assertEquals(30f, pref.getAge("p1"), 0.05f);
    }
}
