/*
 * Holds the training chosen by RestoredSystemTrainingDialog and downloads its files through
 * TrainingItemDownloaderRepository. It exposes the download state and percent progress as LiveData
 * that the dialog observes.
 */
package com.syretra.ou7.screen.main.restored_training_dialog

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.models.training.TrainingMedia
import com.syretra.ou7.screen.base.BasePlayerViewModel
import com.syretra.ou7.screen.training.item.DownloadingState
import com.syretra.ou7.screen.training.item.TrainingItemDownloaderRepository

class RestoredSystemTrainingViewModel : BasePlayerViewModel() {
    private var repositoryDownloader: TrainingItemDownloaderRepository = App.networkComponent.trainingDownloaderRepository()
    var training: TrainingItem? = null

    /**
     * Starts at NEED_LOADING, so the dialog first shows the download button.
     */
    var downloadingState: MutableLiveData<DownloadingState> = MutableLiveData(DownloadingState.NEED_LOADING)
    var loadingProgress = MutableLiveData<Int>()


    private fun load(
        loadingList : List<TrainingMedia>,
        onProgress : (Int)->Unit,
        onResult : () -> Unit,
        onError: (Throwable)->Unit
    ) {
        repositoryDownloader.loadAllExercises(
            loadingList,
            onProgress,
            onResult,
            onError,
        )
    }


    fun loadAllExercises() {
        // Without a training or a file list, nothing is posted and the state stays as it was.
        if (training?.filesForLoading != null) {
            // postValue can be called from any thread, so the repository callbacks need not run on
            // the main thread.
            downloadingState.postValue(DownloadingState.IN_PROCESS)
            // On error the state returns to NEED_LOADING so the download button reappears, and the
            // throwable goes to the inherited onErrorWithInternetCheck.
            load(training!!.filesForLoading!!, onProgress = {
                loadingProgress.postValue(it)
                Log.e("DOWNLOAD_PROGRESS", " progress = $it")
            }, onResult = {
                downloadingState.postValue(DownloadingState.IS_LOADED)

            }, onError = {
                downloadingState.postValue(DownloadingState.NEED_LOADING)
                onErrorWithInternetCheck(it)
            })
        }

    }
}
