package com.syretra.ou7.screen.profile.achievement.list

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.screen.base.BaseViewModel

class UserAchievementListViewModel : BaseViewModel() {

    private var repository: UserAchievementListRepository = App
        .networkComponent
        .userAchievementListRepository()

    var achievement: MutableLiveData<List<UserProfileAchievement>> = MutableLiveData()

    fun getAchievement(id: Int?) {
        setProgress(true)
        // Progress is turned off in the success callback, after the list has been published
        // to achievement, and by the error report.
        repository.getAchievement(id,
            {
                achievement.value = it
                setProgress(false)
            }, {
                onErrorWithInternetCheck(it)
            }
        )
    }

}
