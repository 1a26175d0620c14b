// Stand-in for the Polar BLE SDK 3.x PolarBleApiDefaultImpl (not served). There is no Bluetooth
// here: a test plays the strap. deviceFound() makes a device visible to scans (and connectable);
// hrNotification() delivers a heart-rate sample to the callbacks of APIs connected to that device.
package polar.com.sdk.api;

import android.content.Context;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.processors.ReplayProcessor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import polar.com.sdk.api.model.PolarDeviceInfo;
import polar.com.sdk.api.model.PolarHrData;

public final class PolarBleApiDefaultImpl {
    private static final ReplayProcessor<PolarDeviceInfo> found = ReplayProcessor.create();
    private static final Map<String, PolarDeviceInfo> inRange = new LinkedHashMap<>();
    private static final List<Api> live = new ArrayList<>();

    private PolarBleApiDefaultImpl() {}

    /**
     * The context and features are ignored: every API shares the static device list filled by
     * deviceFound, where the SDK uses Bluetooth.
     */
    public static PolarBleApi defaultImplementation(Context context, int features) {
        Api api = new Api();
        synchronized (live) { live.add(api); }
        return api;
    }

    public static void deviceFound(PolarDeviceInfo device) {
        synchronized (inRange) { inRange.put(device.deviceId, device); }
        found.onNext(device);
    }

    public static void hrNotification(String deviceId, PolarHrData data) {
        List<Api> apis;
        synchronized (live) { apis = new ArrayList<>(live); }
        for (Api api : apis) {
            PolarBleApiCallback callback = api.callback;
            if (callback != null && api.connected.containsKey(deviceId)) callback.hrNotificationReceived(deviceId, data);
        }
    }

    private static final class Api extends PolarBleApi {
        volatile PolarBleApiCallback callback;
        final Map<String, PolarDeviceInfo> connected = new ConcurrentHashMap<>();
        boolean autoReconnect, polarFilter = true, background;

        /**
         * The flag is only stored, and nothing here reconnects.
         */
        @Override public void setAutomaticReconnection(boolean enable) { autoReconnect = enable; }

        @Override public void setPolarFilter(boolean enable) { polarFilter = enable; }

        @Override public void setApiCallback(PolarBleApiCallback callback) { this.callback = callback; }

        @Override public Flowable<PolarDeviceInfo> searchForDevice() {
            // The scan replays every device ever passed to deviceFound, including those from
            // before this call, and never completes, unlike a real scan of devices now
            // advertising.
            return found.filter(device -> !polarFilter || (device.name != null && device.name.startsWith("Polar")));
        }

        /** Connects only to a device a scan could see; otherwise nothing answers. */
        @Override public void connectToDevice(String identifier) {
            PolarDeviceInfo device;
            synchronized (inRange) { device = inRange.get(identifier); }
            if (device == null || !device.isConnectable || connected.containsKey(identifier)) return;
            PolarBleApiCallback callback = this.callback;
            if (callback != null) callback.deviceConnecting(device);
            connected.put(identifier, device);
            if (callback != null) {
                callback.deviceConnected(device);
                callback.hrFeatureReady(identifier);
            }
        }

        @Override public void disconnectFromDevice(String identifier) {
            PolarDeviceInfo device = connected.remove(identifier);
            PolarBleApiCallback callback = this.callback;
            if (device != null && callback != null) callback.deviceDisconnected(device);
        }

        @Override public void backgroundEntered() { background = true; }

        @Override public void foregroundEntered() { background = false; }

        @Override public void shutDown() {
            for (String id : new ArrayList<>(connected.keySet())) disconnectFromDevice(id);
            callback = null;
            synchronized (live) { live.remove(this); }
        }
    }
}
