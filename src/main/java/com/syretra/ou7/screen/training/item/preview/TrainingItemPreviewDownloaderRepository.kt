/*
 * Downloads a URL through the injected service and stores the body in app-private internal
 * storage, under a file name derived from the URL. The request and the disk write run on a new
 * thread, and the callbacks fire on the main thread. A missing response body and a failed save
 * each log an error entry and surface as a UserWarningThrowable with its own message, delivered to
 * onError. onResult carries no value, so callers rebuild the local path from the same URL.
 */
package com.syretra.ou7.screen.training.item.preview

import android.content.Context
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.network.service.ProgressDownloadService
import com.syretra.ou7.utils.fileExist
import com.syretra.ou7.utils.getFileNameFromUrl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import javax.inject.Inject
import okhttp3.ResponseBody

class TrainingItemPreviewDownloaderRepository @Inject constructor
    (private val service: ProgressDownloadService) {

    fun loadFile(
        fullUriPath: String,
        onResult: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.loadFile(fullUriPath)
            .subscribeOn(Schedulers.newThread())
            .flatMap {
                // A null body means there is nothing to save. The chain fails here, so the write
                // step never runs.
                if (it.body() != null) {
                    Observable
                        .just(
                            writeResponseBodyToInternalDisk(
                                it.body()!!,
                                fullUriPath
                            )
                        )
                } else {
                    App.errorLogCreator.downloadFile("TRAINING_PREVIEW_LAYOUT")
                    Observable.error(UserWarningThrowable(R.string.sorry_file_not_downloaded))
                }
            }
            .flatMap {
                when {
                    // The empty string is the writer's failure marker. A non-empty value is the
                    // stored file name and passes through unchanged.
                    it.isEmpty() -> {
                        App.errorLogCreator.saveFile("TRAINING_PREVIEW_LAYOUT")
                        Observable.error(UserWarningThrowable(R.string.sorry_file_not_saved))
                    }
                    else -> {
                        Observable.just(it)
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onResult()
                },
                { error ->
                    onError(error)
                }
            )
    }

    // Reads the whole body into memory, writes it in one call, then confirms the file by name
    // before returning that name. The finally block closes the body on success, on IOException,
    // and when the existence check fails.
    private fun writeResponseBodyToInternalDisk(body: ResponseBody, url: String): String {
        val fileName = getFileNameFromUrl(url)
        try {
            // MODE_PRIVATE replaces any earlier file for the same URL, once the body is read.
            val bytes = body.bytes()
            App.context.openFileOutput(fileName, Context.MODE_PRIVATE).use { output ->
                output.write(bytes)
            }
            if (fileExist(fileName))
                return fileName
        } catch (e: IOException) {
            // an empty name is reported downstream as a save failure
        } finally {
            body.close()
        }
        return ""
    }
}
