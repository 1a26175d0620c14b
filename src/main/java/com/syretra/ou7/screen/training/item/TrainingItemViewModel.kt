/*
 * Holds screen state for one training program: it loads the program into program through the
 * repository, then downloads its media through the downloader repository. downloadingState and
 * loadingProgress follow each step of the download. loadAllExercises only works after getTrainings
 * has set program, because it reads program.value.
 */
package com.syretra.ou7.screen.training.item

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.models.training.TrainingMedia
import com.syretra.ou7.screen.base.BasePlayerViewModel
import java.net.ConnectException
import java.net.UnknownHostException

class TrainingItemViewModel : BasePlayerViewModel() {
    private var repository: TrainingItemRepository =
        App.networkComponent.trainingForYouItemRepository()
    private var repositoryDownloader: TrainingItemDownloaderRepository =
        App.networkComponent.trainingDownloaderRepository()
    var program = MutableLiveData<TrainingItem>()

    var downloadingState = MutableLiveData<DownloadingState>(DownloadingState.NEED_LOADING)
    var loadingProgress = MutableLiveData<Int>()

    fun getTrainings(id: Int, categoryId: Int) {
        setProgress(true)
        repository.getTrainings(id, categoryId, {
            // Already-downloaded programs are marked IS_LOADED before the program itself is
            // posted.
            if (it.trainingIsLoaded()) {
                downloadingState.postValue(DownloadingState.IS_LOADED)
            }
            program.postValue(it)
            setProgress(false)
        }) {
            onErrorWithInternetCheck(it)
            // On connection failures the progress indicator is switched back on and is not
            // cleared.
            if (it is UnknownHostException || it is ConnectException) {
                setProgress(true)
            }
        }
    }

    fun loadAllExercises() {
        // If no program is loaded yet or it lists no files, nothing happens and the state does not
        // change.
        if (program.value?.filesForLoading != null) {
            downloadingState.postValue(DownloadingState.IN_PROCESS)
            // postValue updates asynchronously, so a program that was just posted may not be
            // visible here yet.
            load(program.value!!.filesForLoading!!,
                {
                    loadingProgress.postValue(it)
                    Log.e("DOWNLOAD_PROGRESS", " progress = $it")
                },
                {
                    downloadingState.postValue(DownloadingState.IS_LOADED)
                },
                {
                    // A failure resets the state to NEED_LOADING so the download can be started
                    // again.
                    downloadingState.postValue(DownloadingState.NEED_LOADING)
                    onErrorWithInternetCheck(it)
                })
        }
    }

    private fun load(
        loadingList: List<TrainingMedia>,
        onProgress: (Int) -> Unit,
        onResult: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        repositoryDownloader.loadAllExercises(loadingList, onProgress, onResult, onError)
    }
}
