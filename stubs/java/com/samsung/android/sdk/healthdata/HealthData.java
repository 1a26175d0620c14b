// Stand-in for the Samsung Health data SDK's HealthData (vendor AAR, not served): one row of a result.
package com.samsung.android.sdk.healthdata;

import java.util.Map;

public class HealthData {
    private final Map<String, Object> values;

    HealthData(Map<String, Object> values) { this.values = values; }

    public long getLong(String property) { return ((Number) values.get(property)).longValue(); }

    public int getInt(String property) { return ((Number) values.get(property)).intValue(); }

    public String getString(String property) {
        Object value = values.get(property);
        return value == null ? null : value.toString();
    }
}
