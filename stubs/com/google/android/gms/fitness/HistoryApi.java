// Stand-in for Google Play services' Fitness history: inserted data points are kept in memory for
// the run and returned by a read of their type and time range.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryApi {

    private final List<DataPoint> stored = new ArrayList<>();

    HistoryApi() {
    }

    /**
     * The client is not used, and status 0 comes back with no round trip to Google Fit.
     */
    public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        stored.addAll(dataSet.getDataPoints());
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        List<DataSet> dataSets = new ArrayList<>();
        for (DataType type : request.getDataTypes()) {
            DataSet dataSet = DataSet.create(new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_RAW).build());
            for (DataPoint point : stored) {
                long time = point.getTimestamp(TimeUnit.MILLISECONDS);
                if (point.getDataType() == type && time >= start && time <= end) {
                    dataSet.add(point);
                }
            }
            dataSets.add(dataSet);
        }
        return new PendingResult<>(new DataReadResult(dataSets));
    }
}
