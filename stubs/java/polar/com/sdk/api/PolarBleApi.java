// Stand-in for the Polar BLE SDK 3.x PolarBleApi (not served): the calls the app makes on the API.
package polar.com.sdk.api;

import io.reactivex.rxjava3.core.Flowable;
import polar.com.sdk.api.model.PolarDeviceInfo;

public abstract class PolarBleApi {
    public enum DeviceStreamingFeature { ECG, ACC, PPG, PPI, GYRO, MAGNETOMETER }

    public abstract void setAutomaticReconnection(boolean enable);

    /** true: a scan reports only devices whose name starts with "Polar". */
    public abstract void setPolarFilter(boolean enable);

    public abstract void setApiCallback(PolarBleApiCallback callback);

    public abstract Flowable<PolarDeviceInfo> searchForDevice();

    public abstract void connectToDevice(String identifier);

    public abstract void disconnectFromDevice(String identifier);

    public abstract void backgroundEntered();

    public abstract void foregroundEntered();

    public abstract void shutDown();
}
