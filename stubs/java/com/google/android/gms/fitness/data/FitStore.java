// Part of the Google Fit stand-in (play-services-fitness is not served): the process-wide, in-memory
// history that HistoryClient and SessionsClient write to and read from. Tests may call clear().
package com.google.android.gms.fitness.data;

import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class FitStore {
    private static final List<DataPoint> points = new ArrayList<>();
    private static final List<Session> sessions = new ArrayList<>();

    private FitStore() {}

    public static synchronized void clear() {
        points.clear();
        sessions.clear();
    }

    public static synchronized void insert(DataSet set) {
        for (DataPoint point : set.getDataPoints())
            if (point.endMillis < point.startMillis) throw new IllegalArgumentException("Point ends before it starts");
        points.addAll(set.getDataPoints());
    }

    public static synchronized void insert(SessionInsertRequest request) {
        // Sets are stored one at a time, so if a later set has a bad point, the points of the sets
        // before it stay stored and the session itself is not added.
        for (DataSet set : request.getDataSets()) insert(set);
        sessions.add(request.getSession());
    }

    /** One bucket per slot of the request's range; each holds one (possibly empty) set per aggregate. */
    public static synchronized DataReadResponse read(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS), end = request.getEndTime(TimeUnit.MILLISECONDS);
        long step = request.getBucketDuration(TimeUnit.MILLISECONDS);
        List<Bucket> buckets = new ArrayList<>();
        for (long from = start; from < end; from += step) {
            long to = Math.min(from + step, end);
            List<DataSet> sets = new ArrayList<>();
            for (Map.Entry<DataType, DataType> aggregate : request.getAggregates().entrySet())
                sets.add(aggregate(aggregate.getKey(), aggregate.getValue(), from, to));
            buckets.add(new Bucket(from, to, sets));
        }
        return new DataReadResponse(buckets);
    }

    /** The aggregate of a type from local midnight until now. */
    public static synchronized DataSet dailyTotal(DataType type, long midnight, long now) {
        // The range end is exclusive, so now + 1 lets a point starting exactly at now count. A
        // type with no aggregate type of its own is summed into itself.
        return aggregate(type, type.aggregate != null ? type.aggregate : type, midnight, now + 1);
    }

    /** Points of type input starting in [from, to), summed (delta output) or summarised. */
    private static DataSet aggregate(DataType input, DataType output, long from, long to) {
        List<DataPoint> in = new ArrayList<>();
        // Only a point's start time decides its slot, so a point that crosses a slot edge counts
        // whole in the slot where it starts.
        for (DataPoint p : points) if (p.getDataType() == input && p.startMillis >= from && p.startMillis < to) in.add(p);
        DataSet set = DataSet.create(new DataSource.Builder().setDataType(output).setType(DataSource.TYPE_DERIVED)
                .setAppPackageName("com.google.android.gms").setStreamName("aggregated").build());
        if (in.isEmpty()) return set;
        if (output == input) {
            DataPoint sum = span(output, in);
            for (Field field : output.getFields()) {
                float total = 0f;
                for (DataPoint p : in) total += p.getValue(field).asFloat();
                sum.set(field, total, null);
            }
            set.add(sum);
        } else if (output.getFields().contains(Field.FIELD_AVERAGE)) {
            Field field = input.getFields().get(0);
            float total = 0f, max = -Float.MAX_VALUE, min = Float.MAX_VALUE;
            for (DataPoint p : in) {
                float v = p.getValue(field).asFloat();
                total += v;
                max = Math.max(max, v);
                min = Math.min(min, v);
            }
            DataPoint summary = span(output, in);
            summary.set(Field.FIELD_AVERAGE, total / in.size(), null);
            summary.set(Field.FIELD_MAX, max, null);
            summary.set(Field.FIELD_MIN, min, null);
            set.add(summary);
        } else if (output.getFields().contains(Field.FIELD_NUM_SEGMENTS)) {
            Map<String, List<DataPoint>> byActivity = new LinkedHashMap<>();
            for (DataPoint p : in) {
                String activity = String.valueOf(p.getValue(Field.FIELD_ACTIVITY).activity);
                if (!byActivity.containsKey(activity)) byActivity.put(activity, new ArrayList<DataPoint>());
                byActivity.get(activity).add(p);
            }
            for (Map.Entry<String, List<DataPoint>> group : byActivity.entrySet()) {
                long duration = 0;
                for (DataPoint p : group.getValue()) duration += p.endMillis - p.startMillis;
                DataPoint summary = span(output, group.getValue());
                summary.set(Field.FIELD_ACTIVITY, 0f, group.getKey());
                summary.set(Field.FIELD_DURATION, duration, null);
                summary.set(Field.FIELD_NUM_SEGMENTS, group.getValue().size(), null);
                set.add(summary);
            }
        } else {
            throw new IllegalArgumentException(input + " cannot be aggregated into " + output);
        }
        return set;
    }

    /** A point covering the given points, credited to the source of the first of them. */
    private static DataPoint span(DataType type, List<DataPoint> in) {
        DataPoint point = new DataPoint(type, in.get(0).getOriginalDataSource());
        // Starting at Long.MAX_VALUE lets the first min take that point's start.
        point.startMillis = Long.MAX_VALUE;
        for (DataPoint p : in) {
            point.startMillis = Math.min(point.startMillis, p.startMillis);
            point.endMillis = Math.max(point.endMillis, p.endMillis);
        }
        return point;
    }
}
