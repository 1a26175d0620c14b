// Stand-in for Google Fit's DataSource (play-services-fitness is not served): who wrote a stream of one DataType.
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final DataType dataType;
    private final int type;
    private final String appPackageName;
    private final String streamName;

    private DataSource(Builder b) {
        dataType = b.dataType;
        type = b.type;
        appPackageName = b.appPackageName;
        streamName = b.streamName;
    }

    public DataType getDataType() { return dataType; }

    public String getAppPackageName() { return appPackageName; }

    /** Sources built here carry no device (the Builder has no way to name one). */
    public Object getDevice() { return null; }

    @Override public String toString() {
        return (type == TYPE_RAW ? "raw:" : "derived:") + dataType + ":" + appPackageName + ":" + streamName;
    }

    public static final class Builder {
        private DataType dataType;
        /**
         * A source built without setType counts as raw here, whereas Google Fit's builder refuses
         * to build until a type is set.
         */
        private int type = TYPE_RAW;
        private String appPackageName;
        private String streamName = "";

        public Builder setDataType(DataType dataType) { this.dataType = dataType; return this; }

        public Builder setType(int type) { this.type = type; return this; }

        public Builder setStreamName(String streamName) { this.streamName = streamName; return this; }

        public Builder setAppPackageName(String packageName) { this.appPackageName = packageName; return this; }

        public Builder setAppPackageName(Context context) { return setAppPackageName(context.getPackageName()); }

        public DataSource build() {
            if (dataType == null) throw new IllegalStateException("Must set data type");
            return new DataSource(this);
        }
    }
}
