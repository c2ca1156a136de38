// Stand-in for Google Play services' Fitness data types: weight (kg) and height (m).
package com.google.android.gms.fitness.data;

public final class DataType {

    public static final DataType TYPE_WEIGHT = new DataType();
    public static final DataType TYPE_HEIGHT = new DataType();

    private DataType() {}
}
