// Stand-in for the Polar BLE SDK 3.x PolarBleApiCallback (not served): the events an app may override.
package polar.com.sdk.api;

import java.util.Set;
import java.util.UUID;
import polar.com.sdk.api.model.PolarDeviceInfo;
import polar.com.sdk.api.model.PolarHrData;

public abstract class PolarBleApiCallback {
    public void blePowerStateChanged(boolean powered) {}

    public void deviceConnected(PolarDeviceInfo polarDeviceInfo) {}

    public void deviceConnecting(PolarDeviceInfo polarDeviceInfo) {}

    public void deviceDisconnected(PolarDeviceInfo polarDeviceInfo) {}

    public void streamingFeaturesReady(String identifier, Set<PolarBleApi.DeviceStreamingFeature> features) {}

    public void hrFeatureReady(String identifier) {}

    public void disInformationReceived(String identifier, UUID uuid, String value) {}

    public void batteryLevelReceived(String identifier, int level) {}

    public void hrNotificationReceived(String identifier, PolarHrData data) {}

    public void polarFtpFeatureReady(String identifier) {}
}
