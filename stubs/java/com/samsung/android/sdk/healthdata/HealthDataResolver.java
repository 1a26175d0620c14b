// Stand-in for the Samsung Health data SDK's HealthDataResolver (vendor AAR, not served) with the
// request, filter and result types the app builds. Requests need a connected store; none connects
// here (HealthDataStore), so read/aggregate throw IllegalStateException.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import java.io.Closeable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class HealthDataResolver {
    private final HealthDataStore store;

    /**
     * The handler is dropped here, while the Samsung SDK's resolver delivers its result callbacks
     * through the handler it is given.
     */
    public HealthDataResolver(HealthDataStore store, Handler handler) { this.store = store; }

    /**
     * read() always throws IllegalStateException, because no store connects in this stub. The
     * Samsung SDK's resolver instead sends the request to Samsung Health and returns a holder
     * whose listener later gets the result; aggregate() below differs in the same way.
     */
    public HealthResultHolder<ReadResult> read(ReadRequest request) { throw store.notConnected(); }

    public HealthResultHolder<AggregateResult> aggregate(AggregateRequest request) { throw store.notConnected(); }

    public enum SortOrder { ASC, DESC }

    /** A condition on a property; and() joins conditions. */
    public static class Filter {
        private final String text;

        private Filter(String text) { this.text = text; }

        public static Filter and(Filter... filters) { return new Filter("(" + Arrays.toString(filters) + ")"); }

        public static <T> Filter eq(String property, T value) { return new Filter(property + "=" + value); }

        public static <T> Filter greaterThanEquals(String property, T value) { return new Filter(property + ">=" + value); }

        public static <T> Filter lessThanEquals(String property, T value) { return new Filter(property + "<=" + value); }

        @Override public String toString() { return text; }
    }

    public static class ReadRequest {
        private ReadRequest() {}

        public static class Builder {
            private String dataType;

            public Builder setDataType(String dataType) { this.dataType = dataType; return this; }

            /**
             * The properties are ignored, and setFilter below also ignores its filter. A request
             * built here carries neither, unlike the Samsung SDK's builder, which puts them into
             * the read request.
             */
            public Builder setProperties(String[] properties) { return this; }

            public Builder setFilter(Filter filter) { return this; }

            public ReadRequest build() {
                if (dataType == null) throw new IllegalStateException("No data type");
                return new ReadRequest();
            }
        }
    }

    public static class AggregateRequest {
        public enum AggregateFunction { SUM }

        public enum TimeGroupUnit { MINUTELY }

        private AggregateRequest() {}

        public static class Builder {
            private String dataType;

            public Builder setDataType(String dataType) { this.dataType = dataType; return this; }

            /**
             * This setter and every setter below it except setDataType ignore their arguments, so
             * the built request holds no function, time group, time range, filter or sort order.
             * The Samsung SDK's aggregate builder keeps all of these in the request.
             */
            public Builder addFunction(AggregateFunction function, String property, String alias) { return this; }

            public Builder setTimeGroup(TimeGroupUnit unit, int amount, String timeProperty, String offsetProperty, String alias) {
                return this;
            }

            public Builder setLocalTimeRange(String timeProperty, String offsetProperty, long start, long end) { return this; }

            public Builder setFilter(Filter filter) { return this; }

            public Builder setSort(String alias, SortOrder order) { return this; }

            public AggregateRequest build() {
                if (dataType == null) throw new IllegalStateException("No data type");
                return new AggregateRequest();
            }
        }
    }

    public static class ReadResult implements Iterable<HealthData>, Closeable {
        private final List<HealthData> rows;

        ReadResult(List<HealthData> rows) { this.rows = rows; }

        @Override public Iterator<HealthData> iterator() { return rows.iterator(); }

        /**
         * close() does nothing here, while the Samsung SDK's result releases the cursor that holds
         * its rows.
         */
        @Override public void close() {}
    }

    public static class AggregateResult implements Iterable<HealthData>, Closeable {
        private final List<HealthData> rows;

        AggregateResult(List<HealthData> rows) { this.rows = rows; }

        @Override public Iterator<HealthData> iterator() { return rows.iterator(); }

        @Override public void close() {}
    }
}
