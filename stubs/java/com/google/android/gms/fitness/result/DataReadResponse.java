// Stand-in for Google Fit's DataReadResponse (play-services-fitness is not served): the buckets of an aggregate read.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import java.util.Collections;
import java.util.List;

public final class DataReadResponse {
    private final List<Bucket> buckets;

    public DataReadResponse(List<Bucket> buckets) { this.buckets = Collections.unmodifiableList(buckets); }

    public List<Bucket> getBuckets() { return buckets; }

    /** Reads here are always bucketed, so no data set stands outside a bucket. */
    public List<DataSet> getDataSets() { return Collections.emptyList(); }

    public DataSet getDataSet(DataType dataType) { return null; }
}
