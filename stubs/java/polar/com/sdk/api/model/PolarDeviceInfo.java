// Stand-in for the Polar BLE SDK 3.x PolarDeviceInfo (not served): a strap seen by a scan.
package polar.com.sdk.api.model;

public final class PolarDeviceInfo {
    public final String deviceId;
    public final String address;
    public final int rssi;
    public final String name;
    public final boolean isConnectable;

    public PolarDeviceInfo(String deviceId, String address, int rssi, String name, boolean isConnectable) {
        this.deviceId = deviceId;
        this.address = address;
        this.rssi = rssi;
        this.name = name;
        this.isConnectable = isConnectable;
    }
}
