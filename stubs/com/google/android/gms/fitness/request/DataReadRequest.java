// Stand-in for Google Play services' Fitness read request: data types and a time range.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {

    private final List<DataType> dataTypes;
    private final long startMillis;
    private final long endMillis;

    private DataReadRequest(List<DataType> dataTypes, long startMillis, long endMillis) {
        this.dataTypes = dataTypes;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private final List<DataType> dataTypes = new ArrayList<>();
        private long startMillis;
        private long endMillis;

        public Builder read(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(start);
            endMillis = timeUnit.toMillis(end);
            return this;
        }

        /**
         * Builds with no data type or time range, where Play services' build() throws for either.
         */
        public DataReadRequest build() {
            return new DataReadRequest(dataTypes, startMillis, endMillis);
        }
    }
}
