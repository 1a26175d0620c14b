// Stand-in for Google Fit's DataPoint (play-services-fitness is not served): values of one DataType over a time interval.
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final DataSource originalDataSource;
    final Map<Field, Value> values = new LinkedHashMap<>();
    long startMillis;
    long endMillis;

    DataPoint(DataType dataType, DataSource originalDataSource) {
        this.dataType = dataType;
        this.originalDataSource = originalDataSource;
    }

    public static Builder builder(DataSource dataSource) { return new Builder(dataSource); }

    public DataType getDataType() { return dataType; }

    public DataSource getOriginalDataSource() { return originalDataSource; }

    /** An unset field of this type reads as 0. */
    public Value getValue(Field field) {
        if (!dataType.getFields().contains(field))
            throw new IllegalArgumentException(field + " is not a field of " + dataType);
        Value value = values.get(field);
        return value != null ? value : new Value(0f, null);
    }

    public long getStartTime(TimeUnit unit) { return unit.convert(startMillis, TimeUnit.MILLISECONDS); }

    public long getEndTime(TimeUnit unit) { return unit.convert(endMillis, TimeUnit.MILLISECONDS); }

    /**
     * Times are kept as whole milliseconds, so any finer part of start or end is dropped; Play
     * services data points keep nanoseconds.
     */
    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        startMillis = unit.toMillis(start);
        endMillis = unit.toMillis(end);
        return this;
    }

    /** Sets the type's fields in their order. */
    public DataPoint setFloatValues(float... numbers) {
        if (numbers.length != dataType.getFields().size())
            throw new IllegalArgumentException(dataType + " has " + dataType.getFields().size() + " fields");
        for (int i = 0; i < numbers.length; i++) values.put(dataType.getFields().get(i), new Value(numbers[i], null));
        return this;
    }

    void set(Field field, float number, String activity) {
        if (!dataType.getFields().contains(field))
            throw new IllegalArgumentException(field + " is not a field of " + dataType);
        values.put(field, new Value(number, activity));
    }

    public static final class Builder {
        private final DataPoint point;

        private Builder(DataSource dataSource) { point = new DataPoint(dataSource.getDataType(), dataSource); }

        public Builder setField(Field field, float value) { point.set(field, value, null); return this; }

        public Builder setActivityField(Field field, String activity) { point.set(field, 0f, activity); return this; }

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            point.setTimeInterval(start, end, unit);
            return this;
        }

        public DataPoint build() { return point; }
    }
}
