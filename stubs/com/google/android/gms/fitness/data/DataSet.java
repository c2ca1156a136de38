// Stand-in for Google Play services' Fitness data set: the data points of one source.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {

    private final DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource);
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public DataPoint createDataPoint() {
        return new DataPoint(dataSource);
    }

    /**
     * Adds with no check of the point's source, which Play services rejects when it conflicts.
     */
    public void add(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }
}
