/*
 * Checks the measurement and profile store against the Robolectric app. Each test resets AppState
 * and then gives the draft profile (null UUID) a birthday and a height, so that saved readings
 * keep their body values. Readings are then saved, replaced, deleted and read back, and the tests
 * check that each profile sees only its own rows.
 */
package com.torneren.smartscale.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.torneren.smartscale.AppState;
import com.torneren.smartscale.inmemory.ProfileData;
import com.torneren.smartscale.scalelibrary.MeasureData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DBWorkerTest {

    private DBWorker db;
    private SmartScalePreferences pref;

    @Before
    public void setUp() {
        // Reset comes before the worker and the preferences are obtained, so both start from this
        // test's state.
        AppState.reset();
        Context context = RuntimeEnvironment.getApplication();
        db = new DBWorker(context);
        pref = SmartScalePreferences.getInstance(context);
        // Month 0 here matches the Calendar-style month that SmartScalePreferencesTest passes to
        // setBithday.
        pref.setBithday(1980, 0, 1, null);
        pref.setHeight(180, null);
    }

    /**
     * The arguments give fat 20, muscle 40, calorie 1800, bone 3 and BMI 22, in the order that
     * DataExportImportTest's round trip confirms; the date is passed twice.
     */
    private static MeasureData reading(float weight, long date) {
        return new MeasureData(20f, 55f, 40f, 1800f, 3f, 22f, weight, date, date);
    }

    private void addProfile(String uuid) {
        // The profile is stored with a height of 170 and the title "Anna", which the profile test
        // reads back.
        db.saveProfile(new ProfileData(uuid, 0L, 170, false, false, 1, 0, 0f, "Anna", 0f));
    }

    @Test
    public void measurementsAreKeptApartByProfile() {
        // No current profile is set yet, so this reading belongs to the draft profile, not to p1.
        db.saveMeasurement(reading(80f, 1_000_000L), pref);
        addProfile("p1");
        pref.setCurrentProfileUUID("p1");
        db.saveMeasurement(reading(60f, 2_000_000L), pref);
        db.saveMeasurement(reading(61f, 3_000_000L), pref);

        // Only p1's two readings count, and first and last go by date: 60 at 2_000_000 and 61 at
        // 3_000_000.
        assertEquals(2, db.getAllData(pref).size());
        assertEquals(61f, db.getLastMeasure(pref).getWeight(), 0f);
        assertEquals(60f, db.getFirstMeasure(pref).getWeight(), 0f);

        // Clearing the current profile brings back the single draft reading, with its fat of 20
        // kept because the draft profile is complete.
        pref.setCurrentProfileUUID(null);
        assertEquals(1, db.getAllData(pref).size());
        assertEquals(80f, db.getLastMeasure(pref).getWeight(), 0f);
        assertEquals(20f, db.getLastMeasure(pref).getFat(), 0f);
    }

    @Test
    public void incompleteProfileKeepsOnlyTheWeight() {
        // A height of -1 marks the profile incomplete; the test expects fat and BMI stored as 0
        // while the weight stays.
        pref.setHeight(-1, null);
        db.saveMeasurement(reading(80f, 1_000_000L), pref);

        MeasureData stored = db.getLastMeasure(pref);
        assertEquals(80f, stored.getWeight(), 0f);
        assertEquals(0f, stored.getFat(), 0f);
        assertEquals(0f, stored.getBmi(), 0f);
    }

    @Test
    public void listWithTheSameDateUpdatesInsteadOfAdding() {
        db.saveMeasurementList(new ArrayList<>(Arrays.asList(reading(80f, 1_000_000L), reading(81f, 2_000_000L))), pref);
        // 1_000_400 is only 400 ms after 1_000_000, and the test expects the store to treat them
        // as the same date, replacing 80 with 79 rather than adding a third row.
        db.saveMeasurementList(new ArrayList<>(Arrays.asList(reading(79f, 1_000_400L))), pref);
        // the save closes what it opened: no cursor is left open
        assertTrue(ShadowCloseGuard.getErrors().isEmpty());

        assertEquals(2, db.getAllData(pref).size());
        assertEquals(79f, db.getMeasureByDate(1_000_000L, pref).getWeight(), 0f);
    }

    @Test
    public void rangeDeleteRemovesOnlyInsideTheRange() {
        db.saveMeasurementList(new ArrayList<>(Arrays.asList(
                reading(80f, 1_000_000L), reading(81f, 2_000_000L), reading(82f, 3_000_000L))), pref);

        // Both ends of the range are removed: of the readings at 1, 2 and 3 million ms only the
        // one at 1_000_000 stays.
        db.deleteDataInRange(2_000_000L, 3_000_000L, pref);

        assertEquals(1, db.getAllData(pref).size());
        assertEquals(80f, db.getLastMeasure(pref).getWeight(), 0f);
    }

    @Test
    public void profileIsSavedUpdatedAndRemovedWithItsMeasurements() {
        addProfile("p1");
        ProfileData read = db.getProfile("p1");
        assertEquals("Anna", read.getTitle());
        assertEquals(170, read.getHeightM());

        read.setHeightM(172);
        // Saving under an existing UUID updates that profile, so the count stays 1.
        db.saveProfile(read);
        assertEquals(1, db.getCustomProfilesCount());
        assertEquals(172, db.getProfile("p1").getHeightM());

        pref.setCurrentProfileUUID("p1");
        db.saveMeasurement(reading(60f, 2_000_000L), pref);
        // The profile is removed while it is still current; afterwards getAllData for that UUID is
        // expected to be empty.
        db.removeProfile("p1");

        assertNull(db.getProfile("p1"));
        assertEquals(0, db.getAllData(pref).size());
    }
}
