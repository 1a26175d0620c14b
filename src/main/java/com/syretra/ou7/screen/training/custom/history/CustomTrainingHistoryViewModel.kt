/*
 * Loads one custom training from the history repository by id, turns it into display rows and map
 * points, and builds a share image for it. getCustomTraining stores the result in
 * customTrainingItem, whose setter rebuilds userLocations and trainingDetail and then signals
 * showTraining. The two share methods hand the stored item to a share-image creator and publish
 * the returned string through openShareDialog, or pass the failure to onError. Both callbacks of
 * each asynchronous call switch progress off.
 */
package com.syretra.ou7.screen.training.custom.history

import android.content.Context
import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.maps.model.LatLng
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.CustomTrainingDetailsItem
import com.syretra.ou7.models.training.CustomTrainingTracking
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.utils.share.StreetWorkoutCreator
import com.syretra.ou7.utils.share.TrackWorkoutCreator
import com.syretra.ou7.utils.share.canShareDialog

class CustomTrainingHistoryViewModel : BaseViewModel() {
    var trainingDetail: MutableList<CustomTrainingDetailsItem> = mutableListOf()

    private val repository = App.networkComponent.customTrainingHistoryRepository()

    var customTrainingItem: HistoryCustomTrainingItem? = null
        set(value) {
            field = value
            // Assigning null keeps the previous details and locations; only a non-null item
            // rebuilds them and fires showTraining.
            field?.let { displayDetails(it) }
        }

    var openShareDialog: MutableLiveData<String> = MutableLiveData()
    var showTraining: MutableLiveData<Boolean> = MutableLiveData()
    var userLocations: List<LatLng> = emptyList()

    private fun displayDetails(customTrainingItem: HistoryCustomTrainingItem) {
        // Each location is a list read as latitude first and longitude last, with 0.0 for a
        // missing value, so an empty inner list becomes LatLng(0.0, 0.0) and a null locations list
        // gives no points.
        userLocations =
            customTrainingItem.locations?.map { LatLng(it.firstOrNull() ?: 0.0, it.lastOrNull() ?: 0.0) } ?: emptyList()
        // A new list replaces the old one rather than clearing it, so a reference taken from an
        // earlier item is not changed.
        trainingDetail = mutableListOf()
        customTrainingItem.details?.forEach {
            // Round-based tracking skips detail type 4, every other tracking skips type 16
            if (customTrainingItem.getTrackingEnum() == CustomTrainingTracking.ROUND) {
                if (it.type != 4) {
                    trainingDetail.add(
                        CustomTrainingDetailsItem(
                            customTrainingItem.getDetailNameByTap(it.type),
                            customTrainingItem.getDetailValueByTap(it.type, it.value)
                        )
                    )
                }
            } else {
                if (it.type != 16) {
                    trainingDetail.add(
                        CustomTrainingDetailsItem(
                            customTrainingItem.getDetailNameByTap(it.type),
                            customTrainingItem.getDetailValueByTap(it.type, it.value)
                        )
                    )
                }
            }
        }
        // Set only after both userLocations and trainingDetail are filled, so an observer reacting
        // to it sees complete data; LiveData's value setter must run on the main thread.
        showTraining.value = true
    }

    fun getCustomTraining(id: Int) {
        setProgress(true)
        repository.getCustomTraining(
            id,
            {
                // Going through the setter builds the display data and fires showTraining before
                // progress is cleared.
                customTrainingItem = it
                setProgress(false)
            },
            {
                onErrorWithInternetCheck(it)
                setProgress(false)
            })
    }

    fun createStreetTrainingShareImage(context: Context, bitmap: Bitmap) {
        // Progress is shown only when the share dialog can open, while both callbacks hide it
        // either way.
        if (canShareDialog) {
            setProgress(true)
        }
        // Nothing is started when no training has been loaded.
        customTrainingItem?.let {
            StreetWorkoutCreator().createShareImage(
                context = context,
                item = it,
                image = bitmap,
                onSuccess = { url ->
                    openShareDialog.value = url
                    setProgress(false)
                },
                onFailure = {
                    setProgress(false)
                    onError(it)
                }
            )
        }
    }

    fun createTrackTrainingShareImage(context: Context) {
        setProgress(true)
        customTrainingItem?.let {
            TrackWorkoutCreator().createShareImage(
                context = context,
                item = it,
                image = null,
                onSuccess = { url ->
                    openShareDialog.value = url
                    setProgress(false)
                },
                onFailure = {
                    setProgress(false)
                    onError(it)
                }
            )
        }
    }

}
