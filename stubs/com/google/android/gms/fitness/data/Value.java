// Stand-in for Google Play services' Fitness field value (a float).
package com.google.android.gms.fitness.data;

public final class Value {

    private float value;

    Value() {
    }

    public void setFloat(float value) {
        this.value = value;
    }

    public float asFloat() {
        return value;
    }
}
