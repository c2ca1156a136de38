/*
 * Drives GoogleFitHelper against the Play services fitness client as it runs on the Robolectric
 * host. Host.idle() runs the pending work after each call. setUp gives every test a plain Activity
 * and a fitness client built on it. It also registers a delegate that counts onConnect and onError
 * calls. The tests cover the first connection with its resolution step, a weight written and then
 * read back through the History API, and the height reported when none is stored.
 */
package com.torneren.smartscale.db;

import static com.torneren.smartscale.Host.idle;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryApi;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;

import com.torneren.smartscale.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitHelperTest {

    private Activity activity;
    private GoogleFitHelper helper;
    /**
     * The delegate increments these counters, so the tests can assert exactly how many times each
     * callback fired.
     */
    private int connects;
    private int errors;

    @Before
    public void setUp() {
        AppState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new GoogleFitHelper();
        helper.buildFitnessClient(activity);
        helper.setConnectionStateChangeDelegate(new GoogleFitHelper.OnConnectionStateChangeReciver() {
            @Override
            public void onConnect() {
                connects++;
            }

            @Override
            public void onError() {
                errors++;
            }
        });
    }

    @Test
    public void firstConnectStartsResolutionThenConnects() {
        helper.connectClient();
        idle();
        // The first connect is expected to start an activity for result with this request code
        // instead of connecting.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(178235, started.requestCode);
        assertFalse(helper.getGoogleApiClient().isConnected());
        assertEquals(0, connects);

        // what MainMenuActivity.onActivityResult does on RESULT_OK
        helper.setAuthInProgress(false);
        // The client is connected again only after the auth flag is cleared, as the activity does
        // on RESULT_OK; the test then expects exactly one onConnect and no error.
        helper.getGoogleApiClient().connect();
        idle();
        assertTrue(helper.getGoogleApiClient().isConnected());
        assertEquals(1, connects);
        assertEquals(0, errors);
    }

    @Test
    public void insertedWeightIsReadBack() {
        // The weight and its timestamp in ms are inserted, then read back over a range from 1 ms
        // to now, which contains that timestamp.
        helper.insertData(81.5f, 1_500_000_000_000L, activity);
        DataReadRequest request = new DataReadRequest.Builder()
                .read(DataType.TYPE_WEIGHT)
                .setTimeRange(1, System.currentTimeMillis(), MILLISECONDS)
                .build();
        final List<DataPoint> points = new ArrayList<>();
        Fitness.HistoryApi.readData(helper.getGoogleApiClient(), request)
                .setResultCallback(result -> points.addAll(result.getDataSet(DataType.TYPE_WEIGHT).getDataPoints()));
        // The assertions follow idle() so that the result callback has already filled the list.
        idle();
        assertEquals(1, points.size());
        assertEquals(81.5f, points.get(0).getValue(Field.FIELD_WEIGHT).asFloat(), 0f);
        assertEquals(1_500_000_000_000L, points.get(0).getTimestamp(MILLISECONDS));
    }

    @Test
    public void heightWithNoneStoredIsMinusOne() {
        // A one-slot array lets the lambda write the result; it starts at 0, so a -1 can only come
        // from the callback.
        final int[] height = {0};
        helper.readData(heightCM -> height[0] = heightCM);
        idle();
        assertEquals(-1, height[0]);
    }
}
