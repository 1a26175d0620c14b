/*
 * Turns an achievement file URL into a local file path. If the file is already in app-private
 * storage, its path is used; otherwise the file is downloaded through the injected service and
 * written to disk. getFile passes the path to callbacks, and getFileObservable returns the same
 * stream for chaining. Both do the work on a new thread and deliver the result on the main thread.
 * loadAllFiles fetches the files for a list of achievements one after another. After an error that
 * is not a network error, it retries the whole list, but only while each run gets further than the
 * last.
 */
package com.syretra.ou7.screen.profile.achievement.item

import android.content.Context
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.network.service.ProgressDownloadService
import com.syretra.ou7.utils.fileExist
import com.syretra.ou7.utils.getFileNameFromUrl
import com.syretra.ou7.utils.getFullFileNameFromUrl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import java.net.ConnectException
import java.net.UnknownHostException
import javax.inject.Inject

class UserAchievementRepository @Inject constructor(
    private val service: ProgressDownloadService) {

    fun getFile(url: String,
                onResult: (String) -> Unit,
                onError: (Throwable) -> Unit){

        // The existence check and the path lookup both run on the calling thread. Only the
        // download and the emission are scheduled on other threads.
        val observable: Observable<String>? =
            if (App.context.getFileStreamPath(getFileNameFromUrl(url)).exists()) {
                Observable.just(getFullFileNameFromUrl(url) ?: "")
                    .subscribeOn(Schedulers.newThread())
            } else {
                downloadFile(url)
            }
        // Failures from downloadFile reach onError on the main thread. These include the warnings
        // for a missing body or a failed save.
        observable?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ response ->
            onResult(response)
        }, { errorResponse ->
            onError(errorResponse)
        })
    }

    fun getFileObservable(url: String): Observable<String> {
        val observable: Observable<String>? =
            if (App.context.getFileStreamPath(getFileNameFromUrl(url) ?: "").exists()) {
                Observable.just(getFullFileNameFromUrl(url) ?: "")
                    .subscribeOn(Schedulers.newThread())
            } else {
                downloadFile(url)
            }
        // The non-null assertion holds because both branches produce an Observable.
        return observable?.observeOn(AndroidSchedulers.mainThread())!!
    }

    /**
     * Emits the full path of the saved file, or fails. A null body gives a not-downloaded warning,
     * and an empty path from the write step gives a not-saved warning. Each failure is logged
     * under the same tag before the error is emitted.
     */
    private fun downloadFile(url: String): Observable<String> {
        return service.loadFile(url)
            .subscribeOn(Schedulers.newThread())
            .flatMap{
                if (it.body() != null) {
                    Observable.just(
                        writeResponseBodyToInternalDisk(
                            it.body()!!,
                            url
                        )
                    )
                } else {
                    App.errorLogCreator.downloadFile("ACHIEVE_LAYOUT")
                    Observable.error(UserWarningThrowable(R.string.sorry_file_not_downloaded))
                }
            }
            .flatMap {
                // writeResponseBodyToInternalDisk reports every failure as an empty string, so a
                // failed write is turned into an error here.
                if (it.isEmpty()){
                    App.errorLogCreator.saveFile("ACHIEVE_LAYOUT")
                    Observable.error(UserWarningThrowable(R.string.sorry_file_not_saved))
                } else {
                    Observable.just(it)
                }
            }
    }

    /**
     * Writes the body to a private file named from the URL, replacing any earlier content. It
     * returns the full path only if the file exists afterwards, and any exception gives an empty
     * string. The body is closed on every path.
     */
    private fun writeResponseBodyToInternalDisk(body: ResponseBody, url: String): String {
        val fileName = getFileNameFromUrl(url)
        try {
            // bytes() reads the whole response into memory before the file is opened.
            val bytes = body.bytes()
            App.context.openFileOutput(fileName, Context.MODE_PRIVATE).use {
                it.write(bytes)
            }
            return if (fileExist(fileName)) {
                getFullFileNameFromUrl(url) ?: ""
            } else {
                ""
            }
        } catch (e: Exception){
            return ""
        } finally {
            body.close()
        }
    }

    fun loadAllFiles(achievement: List<UserProfileAchievement>,
                     onResult: (() -> Unit)?,
                     onInternetError: ((Throwable) -> Unit)?){
        // Starting at -1 means a non-network error still retries once when no file has been
        // loaded, because 0 > -1.
        loadAllFiles(achievement, onResult, onInternetError, -1)
    }

    private fun loadAllFiles(achievement: List<UserProfileAchievement>,
                             onResult: (() -> Unit)?,
                             onInternetError: ((Throwable) -> Unit)?,
                             previousCount: Int){
        // Counts the files this run delivered. On error, this is compared with the count from the
        // previous run.
        var count = 0
        Observable.just(achievement)
            .subscribeOn(Schedulers.newThread())
            .flatMapIterable{ item -> item }
            .concatMap{ item ->
                val file = item.file
                if (file != null) {
                    getFileObservable(file)
                } else {
                    // Achievements without a file are skipped
                    Observable.empty<String>()
                }
            }
            .observeOn(AndroidSchedulers.mainThread(), true)
            .subscribe({
                count++
            }, {
                // DNS and connection failures go straight to the caller and are never retried.
                if (it is UnknownHostException || it is ConnectException){
                    onInternetError?.invoke(it)
                } else if (count > previousCount) {
                    // Any other error restarts the whole list while the last run got further. Files already saved are then served
                    // from disk, so only the rest are fetched again.
                    loadAllFiles(achievement, onResult, onInternetError, count)
                } else {
                    // Example: a run fails after 2 files and retries with previousCount 2. If the
                    // retry also fails at 2, the loop ends here.
                    onInternetError?.invoke(it)
                }
            }, {
                // Called only when every file in this run was resolved without an error.
                onResult?.invoke()
            })
    }
}
