/*
 * Starts the preview download with the progress indicator on. On success it publishes the full
 * local path of the saved file through LiveData, which the activity observes in order to start
 * playback.
 */
package com.syretra.ou7.screen.training.item.preview

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.utils.getFullFileNameFromUrl

class TrainingItemPreviewViewModel : BaseViewModel() {
    private var repositoryDownloader: TrainingItemPreviewDownloaderRepository =
        App.networkComponent.trainingItemPreviewDownloaderRepository()

    /**
     * This starts as null, and the activity's observer ignores null values.
     */
    var loadingExercisesOnPositionSuccess: MutableLiveData<String> = MutableLiveData(null)

    fun loadFile(url: String) {
        setProgress(true)
        // Failures go to the base class's onErrorWithInternetCheck. On success the path is
        // recomputed from the URL, because the repository callback returns nothing.
        repositoryDownloader.loadFile(url,
            onResult = {
                setProgress(false)
                loadingExercisesOnPositionSuccess.value = getFullFileNameFromUrl(url)
            },
            onError = {
                onErrorWithInternetCheck(it)
            }
        )
    }
}
