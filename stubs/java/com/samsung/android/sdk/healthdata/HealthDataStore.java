// Stand-in for the Samsung Health data SDK's HealthDataStore (vendor AAR, not served). There is no
// Samsung Health service on this machine, so a store never connects and every request on it fails.
package com.samsung.android.sdk.healthdata;

public class HealthDataStore {
    public void disconnectService() {}

    IllegalStateException notConnected() {
        return new IllegalStateException("HealthDataStore is not connected (no Samsung Health service here)");
    }
}
