/*
 * Checks how SegmentFactory splits stored readings into day segments and averages them. setUp
 * saves three readings over three days starting at a fixed local midnight: two on day one, one of
 * them with a fat of 0, and one on day three. The test asks for segments with and without skipping
 * empty days, and with a limit on the count, then checks the averages and the previous segment's
 * finishing weight.
 */
package com.torneren.smartscale.inmemory;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.torneren.smartscale.AppState;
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

@RunWith(RobolectricTestRunner.class)
public class SegmentFactoryTest {

    private Context context;
    private long dayOne;

    @Before
    public void setUp() {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 10, 0, 0, 0);
        // Zeroing the milliseconds makes dayOne an exact midnight, so the hour offsets below fall
        // on whole days.
        c.set(Calendar.MILLISECOND, 0);
        dayOne = c.getTimeInMillis();
        // The offsets 8 and 20 hours land on day one, and 56 hours is 8:00 on day three.
        long hour = 3_600_000L;
        // two readings on day one, none on day two, one on day three
        new DBWorker(context).saveMeasurementList(new ArrayList<>(Arrays.asList(
                reading(80f, 20f, dayOne + 8 * hour),
                reading(82f, 0f, dayOne + 20 * hour),
                reading(78f, 18f, dayOne + 56 * hour))), SmartScalePreferences.getInstance(context));
    }

    private static MeasureData reading(float weight, float fat, long date) {
        return new MeasureData(fat, 50f, 40f, 1800f, 3f, 22f, weight, date, date);
    }

    @Test
    public void daySegmentsAverageEachDayWithData() {
        // The end is three days minus one second, so the range covers days one to three and stops
        // before day four.
        long end = dayOne + 3 * 86_400_000L - 1000;
        ArrayList<Segment> days = SegmentFactory.getSegmentsList(context, SegmentFactory.ANY_SEGMENT_QUANTITY,
                SegmentFactory.DAY, false, true, dayOne, end);

        assertEquals(2, days.size());
        assertEquals(dayOne, days.get(0).getStartDate());
        // Day one averages 80 and 82 to 81.
        assertEquals(81f, days.get(0).getAvgWeightKg(), 0.001f);
        // a fat of 0 counts as missing, not as a value
        assertEquals(20f, days.get(0).getAvgFatPercents(), 0.001f);
        assertEquals(78f, days.get(1).getAvgWeightKg(), 0.001f);
        // The previous segment with data is day one, and its finishing weight is 82, from the
        // later reading at 20:00.
        assertEquals(82f, days.get(1).getAvgFinishWeightKgPrev(), 0.001f);

        // without skipping, the day with no reading is a segment of its own with zero values
        ArrayList<Segment> all = SegmentFactory.getSegmentsList(context, SegmentFactory.ANY_SEGMENT_QUANTITY,
                SegmentFactory.DAY, false, false, dayOne, end);
        assertEquals(3, all.size());
        // The empty middle day gives a finishing weight of 0.
        assertEquals(0f, all.get(1).getAvgFinishWeightKg(), 0f);

        ArrayList<Segment> newest = SegmentFactory.getSegmentsList(context, 1,
                SegmentFactory.DAY, false, true, dayOne, end);
        assertEquals(1, newest.size());
        // A count of 1 keeps only the newest segment, day three with 78.
        assertEquals(78f, newest.get(0).getAvgWeightKg(), 0.001f);
    }
}
