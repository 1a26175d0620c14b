// Stand-in for Google Fit's DataType (play-services-fitness is not served). The AGGREGATE_*_DELTA
// types are the delta types themselves (a sum of deltas is a delta); the *_SUMMARY types hold
// average/max/min (the activity summary: activity, duration in ms, number of segments).
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

public final class DataType {
    public static final DataType AGGREGATE_SPEED_SUMMARY = summary("com.google.speed.summary");
    public static final DataType AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY = summary("com.google.calories.bmr.summary");
    public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType("com.google.activity.summary", null,
            Field.FIELD_ACTIVITY, Field.FIELD_DURATION, Field.FIELD_NUM_SEGMENTS);
    public static final DataType AGGREGATE_HEART_POINTS = new DataType("com.google.heart_minutes.summary", null,
            Field.FIELD_INTENSITY, Field.FIELD_DURATION);

    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", Field.FIELD_DISTANCE);
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", Field.FIELD_CALORIES);
    public static final DataType TYPE_MOVE_MINUTES = new DataType("com.google.active_minutes", Field.FIELD_DURATION);
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;
    public static final DataType AGGREGATE_DISTANCE_DELTA = TYPE_DISTANCE_DELTA;
    public static final DataType AGGREGATE_CALORIES_EXPENDED = TYPE_CALORIES_EXPENDED;
    public static final DataType AGGREGATE_MOVE_MINUTES = TYPE_MOVE_MINUTES;

    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment",
            AGGREGATE_ACTIVITY_SUMMARY, Field.FIELD_ACTIVITY);
    public static final DataType TYPE_SPEED = new DataType("com.google.speed", AGGREGATE_SPEED_SUMMARY, Field.FIELD_SPEED);
    public static final DataType TYPE_BASAL_METABOLIC_RATE = new DataType("com.google.calories.bmr",
            AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY, Field.FIELD_CALORIES);
    public static final DataType TYPE_STEP_COUNT_CADENCE = new DataType("com.google.step_count.cadence", null, Field.FIELD_RPM);
    /**
     * Heart rate, height and weight have no aggregate here, so readDailyTotal sums their values as
     * if they were deltas; Play services pairs them with heart-rate, height and weight summary
     * types that give average, max and min.
     */
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", null, Field.FIELD_BPM);
    public static final DataType TYPE_HEIGHT = new DataType("com.google.height", null, Field.FIELD_HEIGHT);
    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", null, Field.FIELD_WEIGHT);

    private final String name;
    private final List<Field> fields;
    /** What an aggregate read of this type gives by default (readDailyTotal); null if none. */
    final DataType aggregate;

    private DataType(String name, DataType aggregate, Field... fields) {
        this.name = name;
        this.aggregate = aggregate;
        this.fields = Arrays.asList(fields);
    }

    /** A delta type aggregates into itself. */
    private DataType(String name, Field field) {
        this.name = name;
        this.aggregate = this;
        this.fields = Arrays.asList(field);
    }

    private static DataType summary(String name) {
        return new DataType(name, null, Field.FIELD_AVERAGE, Field.FIELD_MAX, Field.FIELD_MIN);
    }

    public List<Field> getFields() { return fields; }

    @Override public String toString() { return name; }
}
