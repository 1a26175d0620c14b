// Stand-in for the Samsung Health data SDK's HealthDataUtil (vendor AAR, not served): unpacks a
// gzip-compressed JSON array (a "blob" property) into objects of the given class.
package com.samsung.android.sdk.healthdata;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class HealthDataUtil {
    public static <T> List<T> getStructuredDataList(byte[] zip, Class<T> type) {
        List<T> list = new ArrayList<>();
        try (InputStreamReader in = new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(zip)), StandardCharsets.UTF_8)) {
            Gson gson = new Gson();
            for (JsonElement element : JsonParser.parseReader(in).getAsJsonArray()) list.add(gson.fromJson(element, type));
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a compressed JSON array", e);
        }
        return list;
    }
}
