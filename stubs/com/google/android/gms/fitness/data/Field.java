// Stand-in for Google Play services' Fitness data fields.
package com.google.android.gms.fitness.data;

public final class Field {

    public static final Field FIELD_WEIGHT = new Field();
    public static final Field FIELD_HEIGHT = new Field();

    private Field() {}
}
