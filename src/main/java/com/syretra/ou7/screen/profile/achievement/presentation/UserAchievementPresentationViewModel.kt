/*
 * Connects the achievement screen to a repository and a share-image builder, publishing results
 * through LiveData that the screen observes. getFile posts the repository's result string to uri,
 * loadAllFiles sets refreshAll to true when the repository reports success for the whole list, and
 * repository failures go through the internet-aware error report. createShareImage needs the
 * achievement field set first; with it null, nothing is built after the permission check.
 */
package com.syretra.ou7.screen.profile.achievement.presentation

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.profile.achievement.item.UserAchievementRepository
import com.syretra.ou7.utils.share.AchievementCreator
import com.syretra.ou7.utils.share.canShareDialog

class UserAchievementPresentationViewModel: BaseViewModel() {

    private var repository: UserAchievementRepository = App
        .networkComponent
        .userAchievementRepository()

    var uri: MutableLiveData<String> = MutableLiveData()
    var refreshAll: MutableLiveData<Boolean> = MutableLiveData()
    var achievement: UserProfileAchievement? = null
    var openShareDialog: MutableLiveData<String> = MutableLiveData()


    fun getFile(url: String){
        repository.getFile(url,
            {
                uri.value = it
            }, {
                onErrorWithInternetCheck(it)
            }
        )
    }

    fun loadAllFiles(achievement: List<UserProfileAchievement>){
        repository.loadAllFiles(achievement,
            {
                refreshAll.value = true
            }, {
                onErrorWithInternetCheck(it)
            }
        )

    }

    fun createShareImage(context: Context, askPermission: (String) -> Unit){
        AchievementCreator().checkPermission(context, askPermission ,{
            // Progress is shown only when canShareDialog is true, but the success callback always
            // hides it.
            if (canShareDialog)
                setProgress(true)
            achievement?.let { achievement ->
                AchievementCreator().createShareImage(context, achievement, null,
                    {
                        openShareDialog.value = it
                        setProgress(false)
                    },{
                        onError(it)
                    })
            }
        })
    }
}
