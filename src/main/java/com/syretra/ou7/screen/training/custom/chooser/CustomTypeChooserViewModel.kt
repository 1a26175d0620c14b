/*
 * Holds one in-progress custom training item and exposes its display values.
 * createCustomTrainingItem has to run first, and the item starts with DISTANCE tracking. Until it
 * runs, setTracking does nothing and the getters return an empty string, the empty_string
 * resource, or null. setDevice still registers the device even with no item. getTrainingJson
 * stamps the start time and serializes the item with Gson.
 */
package com.syretra.ou7.screen.training.custom.chooser

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.RequestAdditionalDeviceData
import com.syretra.ou7.models.training.CustomTrainingDevice
import com.syretra.ou7.models.training.CustomTrainingTracking
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.models.training.PolarDevice
import com.syretra.ou7.screen.base.BasePlayerViewModel
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class CustomTypeChooserViewModel : BasePlayerViewModel() {
    private var customTrainingItem: HistoryCustomTrainingItem?=null
    private val repositoryAddDevise = App.networkComponent.addDeviseRepository()
    var type: Int = 0
    /**
     * It starts as true, so observers receive a value even before any item is created.
     */
    var onTrainingCreated: MutableLiveData<Boolean> = MutableLiveData(true)


    fun createCustomTrainingItem(type:Int){
        // Each call replaces the previous item, and the one set by setTracking goes back to
        // DISTANCE.
        customTrainingItem = HistoryCustomTrainingItem(type, CustomTrainingTracking.DISTANCE)
        onTrainingCreated.postValue(true)
        setProgress(false)
    }

    fun setDevice(device: CustomTrainingDevice, polar: PolarDevice, platform: Int) {
        // Registration runs whether or not an item exists, and before the device is stored on it.
        registerDevice(polar)
        customTrainingItem?.setDevice(device, polar.id, platform)
    }

    fun setTracking(tracking: CustomTrainingTracking){
        customTrainingItem?.setTracking(tracking)
    }

    fun valuePlusString() = customTrainingItem?.getPlusValueByTrackingString() ?: ""

    fun valueMinusString() = customTrainingItem?.getMinusValueByTrackingString() ?: ""

    fun getMaxValueByType() = customTrainingItem?.getMaxValueByTrackingString() ?: ""

    fun getShortNameByType() = customTrainingItem?.getShortNameByType() ?: R.string.empty_string

    fun getImageCircleByType() = customTrainingItem?.getImageCircleColorType()

    fun getImageBgType() = customTrainingItem?.getImageBgType()

    fun getValueNameByType() = customTrainingItem?.getValueNameByTracking() ?: R.string.empty_string

    fun getTrackingNameByType() = customTrainingItem?.getTrackingName()

    fun getTrackingTitleByType() = customTrainingItem?.getTrackingTitle()


    /**
     * The item gets whole seconds, for example 1700000000123 ms becomes 1700000000, and the prefs
     * get milliseconds. timeInMillis is an absolute instant, so the time zone and locale change
     * neither number. Two separate Calendar reads may differ slightly. With no item, Gson produces
     * the string "null".
     */
    fun getTrainingJson(): String {
        customTrainingItem?.apply {
            val cal =
                Calendar.getInstance(
                    TimeZone.getTimeZone("GMT+5"),
                    Locale(getLanguageCode(), getLanguageCodeAllCaps())
                )
            startTime = cal.timeInMillis / 1000
        }
        App.prefs.trainingStartTime =
            Calendar.getInstance(
                TimeZone.getTimeZone("GMT+5"),
                Locale(getLanguageCode(), getLanguageCodeAllCaps())
            ).timeInMillis
        return Gson().toJson(customTrainingItem)
    }


    fun registerDevice(polar: PolarDevice) {
        val requestAdditionalDeviceData = RequestAdditionalDeviceData(polar)
        // The request wraps the whole device and is handed to the repository.
        repositoryAddDevise.registerDevice(requestAdditionalDeviceData)
    }
}
