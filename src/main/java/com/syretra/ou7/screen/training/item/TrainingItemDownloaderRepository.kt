/*
 * Downloads a list of training media files one at a time, saves each into the app's private
 * storage, and reports whole-percent progress on the main thread. loadAllExercises resets the
 * shared counters and stores the progress callback, then subscribeMediaLoading sends the list
 * through concatMap, so each download finishes before the next one starts. loadFile fetches
 * through the service, and writeResponseBodyToInternalDisk writes the bytes to disk. A missing
 * body or a saved file that cannot be found becomes a user warning error, which ends the whole
 * run.
 */
package com.syretra.ou7.screen.training.item

import android.content.Context
import android.util.Log
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.models.training.TrainingMedia
import com.syretra.ou7.network.service.ProgressDownloadService
import com.syretra.ou7.utils.fileExist
import com.syretra.ou7.utils.getFileNameFromUrl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import okhttp3.ResponseBody

class TrainingItemDownloaderRepository @Inject constructor(private val service: ProgressDownloadService) {
    /**
     * Counts finished items, including items that have no url.
     */
    private var loadedItems = 0
    private var onProgress: ((Int) -> Unit)? = null
    private var loadingListSize = 1
    fun loadAllExercises(
        loadingList: List<TrainingMedia>,
        onProgress: (Int) -> Unit,
        onResult: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        loadedItems = 0
        // With an empty list no item is emitted, so the progress division never runs and only
        // onResult fires.
        loadingListSize = loadingList.size
        this.onProgress = onProgress
        subscribeMediaLoading(loadingList, onResult, onError)
    }

    private fun subscribeMediaLoading(
        loadingList: List<TrainingMedia>,
        onResult: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        Observable.just(loadingList)
            .subscribeOn(Schedulers.newThread())
            .flatMapIterable { it }
            .concatMap {
                // An item without a url emits an empty string without downloading anything, but it
                // still counts toward progress.
                it.url?.let {
                    subscribeProgressLoading()
                    loadFile(it)
                } ?: Observable.just("")
            }
            .observeOn(AndroidSchedulers.mainThread(), true)
            .subscribe(
                {
                    // Progress is truncated to an integer, for example 2 of 3 items gives 200/3 =
                    // 66.67, which is reported as 66.
                    loadedItems++
                    val progress = ((loadedItems * 100).toFloat() / loadingListSize)
                    Log.e("DOWNLOAD_PROGRESS", "loadedItems = $loadedItems")
                    Log.e("DOWNLOAD_PROGRESS", "loadedItems progress = $progress")
                    onProgress?.invoke(progress.toInt())
                },
                { onError(it) },
                { onResult() }
            )
    }

    private fun subscribeProgressLoading() {

    }

    // Returns the saved file name, or an empty string if the file could not be found afterwards
    private fun writeResponseBodyToInternalDisk(body: ResponseBody, url: String): String {
        var fileName = ""
        body.use { response ->
            fileName = getFileNameFromUrl(url)
            // The whole body is read into memory before anything is written.
            val bytes = response.bytes()
            // MODE_PRIVATE replaces any existing file with the same name, so downloading the same
            // url again overwrites the saved file.
            App.context.openFileOutput(fileName, Context.MODE_PRIVATE).use { outputStream ->
                outputStream.write(bytes)
            }
            if(fileExist(fileName).not()){
                fileName = ""
            }
        }
        return fileName
    }


    private fun loadFile(fullUriPath: String): Observable<String> =
        service.loadFile(fullUriPath)
            .subscribeOn(Schedulers.newThread())
            .flatMap {
                // A response without a body is logged and turned into an error instead of being
                // saved.
                if (it.body() != null) {
                    Observable.just(writeResponseBodyToInternalDisk(it.body()!!, fullUriPath))
                } else {
                    App.errorLogCreator.downloadFile("TRAINING_ITEM_LAYOUT")
                    Observable.error<String>(UserWarningThrowable(R.string.sorry_file_not_downloaded))
                }
            }
            .flatMap {
                // An empty name means the file was missing after the write. Because concatMap
                // stops on the first error, the remaining files are skipped and onError runs.
                if (it.isEmpty()) {
                    App.errorLogCreator.saveFile("TRAINING_ITEM_LAYOUT")
                    Observable.error(UserWarningThrowable(R.string.sorry_file_not_saved))
                } else {
                    Observable.just(it)
                }
            }
}
