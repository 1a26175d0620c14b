/*
 * Keeps the state for one achievement screen. The local path of the achievement's file comes from
 * the repository, and the path of a generated share image comes from AchievementCreator. Both are
 * published through LiveData for the view.
 */
package com.syretra.ou7.screen.profile.achievement.item

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.utils.share.AchievementCreator
import com.syretra.ou7.utils.share.canShareDialog

class UserAchievementViewModel : BaseViewModel() {
    var achievement: UserProfileAchievement? = null
    private var repository = App.networkComponent.userAchievementRepository()
    var uri = MutableLiveData<String>()

    var openShareDialog = MutableLiveData<String>()
    var shareVideoUri = MutableLiveData<String>()

    /**
     * The repository delivers on the main thread, so setting uri.value directly is allowed.
     */
    fun getFile(url: String){
        repository.getFile(url,
            {
                uri.value = it
            },
            {
                onError(it)
        })
    }

    /**
     * The share work is passed to checkPermission as a lambda, together with askPermission. The
     * progress indicator is switched on only when canShareDialog is set, but it is cleared on
     * success either way. Nothing is created when achievement is null.
     */
    fun createShareImage(context: Context, askPermission: (String) -> Unit) {
        val creator = AchievementCreator()
        creator.checkPermission(context, askPermission) {
            if (canShareDialog) {
                setProgress(true)
            }
            achievement?.let{
                creator.createShareImage(context, it, null, {
                    openShareDialog.value = it
                    setProgress(false)
                }, {
                    onError(it)
                })
            }
        }
    }


}
