// Stand-in for Google Play services' Fitness data point: a time and one value (weight and height
// have one field each).
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final DataSource dataSource;
    private final Value value = new Value();
    private long timestampMillis;

    DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit timeUnit) {
        timestampMillis = timeUnit.toMillis(timestamp);
        return this;
    }

    public long getTimestamp(TimeUnit timeUnit) {
        return timeUnit.convert(timestampMillis, TimeUnit.MILLISECONDS);
    }

    public Value getValue(Field field) {
        return value;
    }
}
