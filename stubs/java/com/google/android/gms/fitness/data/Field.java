// Stand-in for Google Fit's Field (play-services-fitness is not served): a named value slot of a DataType.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field("steps");
    public static final Field FIELD_DISTANCE = new Field("distance");
    public static final Field FIELD_CALORIES = new Field("calories");
    public static final Field FIELD_DURATION = new Field("duration");
    public static final Field FIELD_ACTIVITY = new Field("activity");
    public static final Field FIELD_NUM_SEGMENTS = new Field("num_segments");
    public static final Field FIELD_SPEED = new Field("speed");
    public static final Field FIELD_RPM = new Field("rpm");
    public static final Field FIELD_BPM = new Field("bpm");
    public static final Field FIELD_INTENSITY = new Field("intensity");
    public static final Field FIELD_HEIGHT = new Field("height");
    public static final Field FIELD_WEIGHT = new Field("weight");
    public static final Field FIELD_AVERAGE = new Field("average");
    public static final Field FIELD_MAX = new Field("max");
    public static final Field FIELD_MIN = new Field("min");

    /**
     * Holds just a name, so any field takes a float; each Play services field also has a value
     * format (int, float, string or map).
     */
    private final String name;

    private Field(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
