/*
 * Wraps a Polar BLE API instance so the app can scan for heart rate devices, connect to and
 * disconnect from them, and read heart rate. The SDK callback set up in init turns connect and
 * disconnect events into PolarDevice objects for the listeners. It stores each heart rate sample
 * and also forwards it to the data listener. startScan and stopScan share one scan subscription,
 * and results collect in a map keyed by device id. averageHearRate reads the samples until
 * disconnect clears them.
 */
package com.syretra.ou7.activity_readers.polar

import android.util.Log

import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.PolarDevice

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import java.util.UUID

import polar.com.sdk.api.PolarBleApi
import polar.com.sdk.api.PolarBleApiCallback
import polar.com.sdk.api.PolarBleApiDefaultImpl
import polar.com.sdk.api.model.PolarDeviceInfo
import polar.com.sdk.api.model.PolarHrData

class PolarManager {

    // Feature bit mask with all eight low bits set
    private val api: PolarBleApi? = PolarBleApiDefaultImpl.defaultImplementation(
        App.context, 255
    )

    /**
     * These listeners are optional and can be replaced at any time. Each callback reads the
     * current value, so an event that arrives while a listener is null is lost for it.
     */
    var connectionListener: PolarConnectionListener? = null
    var deviceListener: PolarDeviceListener? = null
    var dataListener: PolarDataListener? = null

    private var scanDisposable: Disposable? = null
    /**
     * Keyed by deviceId, so a device seen again replaces its entry instead of adding a duplicate.
     * No entry is ever removed.
     */
    private var devices: MutableMap<String, PolarDevice> = mutableMapOf()

    /**
     * Holds every heart rate value received since the last disconnect, in arrival order.
     */
    private var heartRate: MutableList<Int> = mutableListOf()

    /**
     * Runs once at construction. Because api is nullable, each call here is skipped when it is
     * null.
     */
    init {
        api?.setAutomaticReconnection(true)
        api?.setPolarFilter(false)
        api?.setApiCallback(object : PolarBleApiCallback() {
            override fun blePowerStateChanged(powered: Boolean) {
                Log.d("POLAR ApiCallback", "BLE power: $powered")
            }

            override fun deviceConnected(polarDeviceInfo: PolarDeviceInfo) {
                Log.d("POLAR ApiCallback", "CONNECTED: ${polarDeviceInfo.deviceId}")
                // A new object with selected set to false, built from the SDK info and not taken
                // from devices.
                val device = PolarDevice(
                    id = polarDeviceInfo.deviceId,
                    name = polarDeviceInfo.name,
                    selected = false,
                    address = polarDeviceInfo.address
                )
                deviceListener?.onDeviceConnected(device)
                connectionListener?.onDeviceConnected(devise = device)
            }

            override fun deviceConnecting(polarDeviceInfo: PolarDeviceInfo) {
                Log.d("POLAR ApiCallback", "CONNECTING: ${polarDeviceInfo.deviceId}")
            }

            override fun deviceDisconnected(polarDeviceInfo: PolarDeviceInfo) {
                Log.d("POLAR ApiCallback", "DISCONNECTED: ${polarDeviceInfo.deviceId}")
                val device = PolarDevice(
                    id = polarDeviceInfo.deviceId,
                    name = polarDeviceInfo.name,
                    selected = false,
                    address = polarDeviceInfo.address
                )
                connectionListener?.onDeviceDisconnected(device)
            }

            override fun streamingFeaturesReady(
                identifier: String,
                features: Set<PolarBleApi.DeviceStreamingFeature>
            ) {
                for (feature in features) {
                    Log.d("POLAR ApiCallback", "Streaming feature $feature is ready")
                }
            }

            override fun hrFeatureReady(identifier: String) {
                Log.d("POLAR ApiCallback", "HR READY: $identifier")
            }

            override fun disInformationReceived(identifier: String, uuid: UUID, value: String) {
                Log.d("POLAR ApiCallback", "uuid: $uuid value: $value")
            }

            override fun batteryLevelReceived(identifier: String, level: Int) {
                Log.d("POLAR ApiCallback", "BATTERY LEVEL: $level")
            }

            override fun hrNotificationReceived(identifier: String, data: PolarHrData) {
                // The sample is stored before the listener is called, so averageHearRate called
                // from the listener already includes it.
                heartRate.add(data.hr)
                dataListener?.onHeartRangeChange(data.hr)
                Log.d(
                    "POLAR ApiCallback",
                    "HR value: ${data.hr} rrsMs: ${data.rrsMs} rr: ${data.rrs} contact: ${data.contactStatus},${data.contactStatusSupported}"
                )
            }

            override fun polarFtpFeatureReady(s: String) {
                Log.d("POLAR ApiCallback", "FTP ready")
            }
        })
    }

    // Starts a scan, or stops the running one when called while scanning
    fun startScan() {
        // Sends the devices that are already known right away, before any new result arrives.
        if (devices.isNotEmpty()) {
            deviceListener?.onDeviceListChange(devices.values.toMutableList())
        }

        // Acts as a toggle. With no subscription it starts a scan and stores the disposable. With
        // a subscription it disposes it and sets the field to null. Results are observed on the
        // main thread, which is where devices is changed.
        scanDisposable = if (scanDisposable == null) {
            api?.searchForDevice()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    { polarDeviceInfo ->
                        if (polarDeviceInfo.deviceId.isNotEmpty()) {
                            devices.put(
                                polarDeviceInfo.deviceId, PolarDevice(
                                    id = polarDeviceInfo.deviceId,
                                    name = polarDeviceInfo.name,
                                    selected = false,
                                    address = polarDeviceInfo.address
                                )
                            )
                            // Sends a new copy of all known devices on every accepted result.
                            // Results with an empty deviceId are only logged.
                            deviceListener?.onDeviceListChange(devices.values.toMutableList())
                        }
                        Log.d(
                            "POLAR searchForDevice",
                            "polar device found id: ${polarDeviceInfo.deviceId} address: ${polarDeviceInfo.address} rssi: ${polarDeviceInfo.rssi} name: ${polarDeviceInfo.name} " +
                                    "isConnectable: ${polarDeviceInfo.isConnectable}"
                        )
                    },
                    { throwable: Throwable ->
                        Log.d("POLAR searchForDevice", "${throwable.localizedMessage}")
                    },
                    {
                        // Completion and errors only log and leave scanDisposable set. So the next
                        // startScan call disposes the scan instead of starting a new one.
                        Log.d("POLAR searchForDevice", "complete")
                    }
                )
        } else {
            scanDisposable?.dispose()
            null
        }
    }

    /**
     * Unlike startScan, this always ends with no scan running, so a later startScan begins a new
     * scan.
     */
    fun stopScan() {
        scanDisposable?.dispose()
        scanDisposable = null
    }

    fun connect(deviceId: String) {
        api?.connectToDevice(deviceId)
    }

    fun disconnect(deviceId: String) {
        heartRate.clear()
        api?.disconnectFromDevice(deviceId)
        // Shuts down the whole API after disconnecting, the same as onDestroy does.
        api?.shutDown()
    }

    fun onPause() {
        api?.backgroundEntered()
    }

    fun onResume() {
        api?.foregroundEntered()
    }

    fun onDestroy() {
        api?.shutDown()
    }

    /**
     * Returns the integer part of the mean. For example, 70, 71 and 73 average 71.33 and give 71.
     * With no samples, average() is NaN and toInt() turns it into 0.
     */
    fun averageHearRate(): Int {
        return heartRate.average().toInt()
    }

}
