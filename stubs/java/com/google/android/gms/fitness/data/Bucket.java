// Stand-in for Google Fit's Bucket (play-services-fitness is not served): the aggregated data sets of one time slot.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Bucket {
    private final long startMillis, endMillis;
    private final List<DataSet> dataSets;

    Bucket(long startMillis, long endMillis, List<DataSet> dataSets) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.dataSets = Collections.unmodifiableList(dataSets);
    }

    public long getStartTime(TimeUnit unit) { return unit.convert(startMillis, TimeUnit.MILLISECONDS); }

    public long getEndTime(TimeUnit unit) { return unit.convert(endMillis, TimeUnit.MILLISECONDS); }

    public List<DataSet> getDataSets() { return dataSets; }

    public DataSet getDataSet(DataType dataType) {
        for (DataSet set : dataSets) if (set.getDataType() == dataType) return set;
        return null;
    }
}
