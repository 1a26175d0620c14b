// Stand-in for the Samsung Health data SDK's HealthPermissionManager (vendor AAR, not served).
// Asking needs a connected store, and none connects here.
package com.samsung.android.sdk.healthdata;

import java.util.Map;
import java.util.Set;

public class HealthPermissionManager {
    private final HealthDataStore store;

    public HealthPermissionManager(HealthDataStore store) { this.store = store; }

    /**
     * This always throws, because no store connects. The Samsung SDK's manager instead answers
     * with each key mapped to whether that permission is granted.
     */
    public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
        throw store.notConnected();
    }

    public enum PermissionType { READ, WRITE }

    public static class PermissionKey {
        private final String dataType;
        private final PermissionType permissionType;

        public PermissionKey(String dataType, PermissionType permissionType) {
            this.dataType = dataType;
            this.permissionType = permissionType;
        }

        @Override public boolean equals(Object o) {
            return o instanceof PermissionKey && ((PermissionKey) o).dataType.equals(dataType)
                    && ((PermissionKey) o).permissionType == permissionType;
        }

        @Override public int hashCode() { return dataType.hashCode() * 31 + permissionType.hashCode(); }
    }
}
