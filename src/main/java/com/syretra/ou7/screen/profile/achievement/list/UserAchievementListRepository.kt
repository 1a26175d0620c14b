/*
 * Loads achievement lists and achievement files for the list screen and delivers results through
 * callbacks on the main thread. getAchievement turns the server's grouped response into one flat
 * list for the adapter. getFile reuses a file already in internal storage, or downloads it through
 * downloadFile, which writes the body and turns a missing body or an unsaved file into a
 * UserWarningThrowable.
 */
package com.syretra.ou7.screen.profile.achievement.list

import android.annotation.SuppressLint
import android.content.Context
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.network.service.NetworkUserService
import com.syretra.ou7.network.service.ProgressDownloadService
import com.syretra.ou7.utils.fileExist
import com.syretra.ou7.utils.getFileNameFromUrl
import com.syretra.ou7.utils.getFullFileNameFromUrl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import okhttp3.ResponseBody

class UserAchievementListRepository @Inject constructor(
    private val serviceDownload: ProgressDownloadService,
    private val service: NetworkUserService
){
    /**
     * A null id or -1 requests without an id; any other value asks for that id's achievements.
     */
    @SuppressLint("CheckResult")
    fun getAchievement(id:Int?, onResult: (List<UserProfileAchievement>) -> Unit, onError: (Throwable) -> Unit) {
        (if(id==null || id==-1)service.getAllAchievements()  else service.getAllAchievements(id)).subscribeOn(Schedulers.newThread())
            .map {
                // Each group becomes a title entry carrying only the group title, followed by its
                // items, so two groups of three and two items give seven entries. Null data yields
                // an empty list.
                val list = ArrayList<UserProfileAchievement>()
                it.data?.forEach { achievementWithTitle ->
                    list.add(UserProfileAchievement(name = achievementWithTitle.title))
                    list.addAll(achievementWithTitle.items)
                }
                list
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if(it!=null) {
                    onResult(it)
                }
            }, {
                onError(it)
            })
    }

    /**
     * Existence is checked by the short file name in the app's files directory, while the value
     * emitted is the full name.
     */
    @SuppressLint("CheckResult")
    fun getFile(url: String, onResult: (String) -> Unit, onError: (Throwable) -> Unit) {

        (if (App.context.getFileStreamPath(getFileNameFromUrl(url)?: "").exists())
            Observable.just(getFullFileNameFromUrl(url)?: "").subscribeOn(Schedulers.newThread())
        else downloadFile(url)).observeOn(AndroidSchedulers.mainThread()).subscribe({
            onResult(it)
        }, {
            onError(it)
        })

    }


    /**
     * A response without a body is logged and becomes a not-downloaded warning. An empty path from
     * the write step is logged and becomes a not-saved warning.
     */
    private fun downloadFile(url: String) = serviceDownload.loadFile(url).subscribeOn(Schedulers.newThread())
        .flatMap { it.body()?.run { Observable.just(this.writeResponseBodyToInternalDisk(url)) }?: kotlin.run {App.errorLogCreator.downloadFile("ACHIEVE_LIST_LAYOUT");Observable.error(UserWarningThrowable(R.string.sorry_file_not_downloaded)) } }
        .flatMap { if(it.isEmpty()) {App.errorLogCreator.saveFile("ACHIEVE_LIST_LAYOUT");  Observable.error(UserWarningThrowable(R.string.sorry_file_not_saved))} else Observable.just(it) }

    private fun ResponseBody.writeResponseBodyToInternalDisk(url: String): String {
       val fileName=getFileNameFromUrl(url)
       var result = ""
            // use closes the response body even when the write throws.
            use { inputStream ->
                try {
                    // The whole body is loaded into memory at once before writing.
                    val bytes = inputStream.bytes()
                    App.context.openFileOutput(fileName, Context.MODE_PRIVATE).use { output -> output.write(bytes) }
                    // The full name is returned only if the file is found after writing.
                    if (fileExist(fileName)) {
                        result = getFullFileNameFromUrl(url) ?: ""
                    }
                } catch (e: Exception) {
                    // a failed write leaves the name empty, which is reported as not saved
                }
            }
        return result
    }
}
