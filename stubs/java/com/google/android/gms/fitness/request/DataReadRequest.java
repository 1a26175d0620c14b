// Stand-in for Google Fit's DataReadRequest (play-services-fitness is not served): which types to
// aggregate, into which output types, over which time range, in buckets of which length.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final Map<DataType, DataType> aggregates;
    private final long startMillis, endMillis, bucketMillis;

    private DataReadRequest(Builder b) {
        aggregates = Collections.unmodifiableMap(new LinkedHashMap<>(b.aggregates));
        startMillis = b.startMillis;
        endMillis = b.endMillis;
        bucketMillis = b.bucketMillis;
    }

    /** Input type -> output type, in the order they were asked for. */
    public Map<DataType, DataType> getAggregates() { return aggregates; }

    public long getStartTime(TimeUnit unit) { return unit.convert(startMillis, TimeUnit.MILLISECONDS); }

    public long getEndTime(TimeUnit unit) { return unit.convert(endMillis, TimeUnit.MILLISECONDS); }

    public long getBucketDuration(TimeUnit unit) { return unit.convert(bucketMillis, TimeUnit.MILLISECONDS); }

    public static final class Builder {
        private final Map<DataType, DataType> aggregates = new LinkedHashMap<>();
        private long startMillis, endMillis, bucketMillis;

        public Builder aggregate(DataType input, DataType output) { aggregates.put(input, output); return this; }

        /** A source stands for the merged stream of its data type (all points of that type). */
        public Builder aggregate(DataSource input, DataType output) { return aggregate(input.getDataType(), output); }

        public Builder bucketByTime(int duration, TimeUnit unit) { bucketMillis = unit.toMillis(duration); return this; }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        /** Nothing is stored off the device here, so there is no server to ask. */
        public Builder enableServerQueries() { return this; }

        public DataReadRequest build() {
            if (aggregates.isEmpty() || bucketMillis <= 0 || endMillis <= startMillis)
                throw new IllegalStateException("Aggregates, a bucket length and a time range are required");
            return new DataReadRequest(this);
        }
    }
}
