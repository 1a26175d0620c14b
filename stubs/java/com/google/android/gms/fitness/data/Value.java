// Stand-in for Google Fit's Value (play-services-fitness is not served): one field's value in a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    final float number;
    final String activity;

    Value(float number, String activity) {
        this.number = number;
        this.activity = activity;
    }

    public int asInt() { return (int) number; }

    public float asFloat() { return number; }
}
