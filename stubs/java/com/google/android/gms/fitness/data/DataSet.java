// Stand-in for Google Fit's DataSet (play-services-fitness is not served): the points of one DataSource.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {
    private final DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource) { this.dataSource = dataSource; }

    public static DataSet create(DataSource dataSource) { return new DataSet(dataSource); }

    public static Builder builder(DataSource dataSource) { return new Builder(dataSource); }

    public DataType getDataType() { return dataSource.getDataType(); }

    public List<DataPoint> getDataPoints() { return Collections.unmodifiableList(dataPoints); }

    public boolean isEmpty() { return dataPoints.isEmpty(); }

    public DataPoint createDataPoint() { return new DataPoint(dataSource.getDataType(), dataSource); }

    public void add(DataPoint point) {
        // Only the point's data type is compared here, so a point from a different source of the
        // same type is accepted; Google Fit's DataSet rejects a point whose data source does not
        // match the set's.
        if (point.getDataType() != getDataType())
            throw new IllegalArgumentException(point.getDataType() + " point in a " + getDataType() + " set");
        dataPoints.add(point);
    }

    public static final class Builder {
        private final DataSet set;

        private Builder(DataSource dataSource) { set = new DataSet(dataSource); }

        public Builder add(DataPoint point) { set.add(point); return this; }

        public Builder addAll(Iterable<DataPoint> points) {
            for (DataPoint point : points) set.add(point);
            return this;
        }

        /**
         * Hands back the same set on every call, whereas Google Fit's builder throws if build() is
         * called a second time.
         */
        public DataSet build() { return set; }
    }
}
