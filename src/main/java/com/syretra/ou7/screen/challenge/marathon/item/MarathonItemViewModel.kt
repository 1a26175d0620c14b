/*
 * Loads one marathon challenge for a screen, publishes it and the screen's states through
 * LiveData, and handles joining, leaving, inviting, sharing a prize image and push handling.
 * getFullMarathon must run first, because it stores id and rewardType and seeds refreshMembers,
 * which the ladder refresh later rebuilds from its own current rows. For an active user in a
 * rewardType 1 marathon with an UNTIL_END or UNTIL_END_TIME date type, it also starts a repeating
 * refresh through refreshLadders, and onCleared stops it.
 */
package com.syretra.ou7.screen.challenge.marathon.item

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonDateType
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.models.challenge.MarathonStartedItemCalendar
import com.syretra.ou7.models.challenge.MarathonStartedItemCongratulation
import com.syretra.ou7.models.challenge.MarathonStartedItemUsers
import com.syretra.ou7.models.challenge.MarathonStartedParticipateItem
import com.syretra.ou7.models.challenge.MarathonUserPrize
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.PushRepository
import com.syretra.ou7.screen.base.SingleLiveEvent
import com.syretra.ou7.utils.share.MarathonBeFitCreator
import com.syretra.ou7.utils.share.canShareDialog

class MarathonItemViewModel : BaseViewModel() {

    private var repository = App.networkComponent.marathonStartedRepository()

    private val repositoryPush = App.networkComponent.launchRepository()

    /**
     * Set by getFullMarathon and read by leaveChallenge, which skips its request while this is
     * null.
     */
    var id: Int? = null

    var isAccepted = MutableLiveData<Boolean>(false)

    var isActive = MutableLiveData<Boolean>(false)

    var leave = SingleLiveEvent<Boolean>()

    var marathon = MutableLiveData<MarathonV2>()

    var refreshMembers = MutableLiveData<List<MarathonStartedItem>>()

    var progressToActive = MutableLiveData<Boolean>(false)

    var openShareDialog = MutableLiveData<String>()

    /**
     * Holds 1 until getFullMarathon copies the loaded marathon's value; getLadders receives it on
     * every refresh.
     */
    var rewardType = 1


    fun getFullMarathon(id: Int) {
        this.id = id
        setProgress(true)
        repository.getFullMarathon(id, onResult = {marathonV2, pushData ->
            marathon.value = marathonV2
            rewardType = marathonV2.rewardType
            refreshMembers.postValue(pushData)
            setProgress(false)
            isActive.value = marathonV2.users?.isActive
            if (marathonV2.rewardType == 1 && marathonV2.users?.isActive == true && (marathonV2.getDateType() == MarathonDateType.UNTIL_END ||marathonV2.getDateType() == MarathonDateType.UNTIL_END_TIME)) {
                // The live refresh starts only when all three checks pass. For example, rewardType
                // 1, an active user and UNTIL_END start it, while rewardType 2 or an inactive user
                // leave the loaded rows static.
                refreshMembers(id)
            }

             },  onError = this::onErrorWithInternetCheck)
    }

    fun applyMarathon() {
        // This uses the loaded marathon's id, not the id field, so nothing is sent before
        // getFullMarathon has delivered a marathon.
        marathon.value?.id?.let {
            val id = it.toInt()
            progressToActive.postValue(true)
            repository.applyMarathon(id, onResult = {
                isAccepted.value = true
                isActive.value = true
                progressToActive.postValue(false)
            },  onError = this::onErrorWithInternetCheck)
        }
    }

    fun leaveChallenge() {
        progressToActive.postValue(true)
        id?.let {
            // On success leave fires once and the marathon is reloaded, so flags and rows come
            // from the server again. On failure the progress flag is cleared before the shared
            // error handling.
            repository.leaveMarathon(it, onResult = {
                progressToActive.postValue(false)
                leave.value = true
                getFullMarathon(it)
            }, onError = { error ->
                progressToActive.postValue(false)
                onErrorWithInternetCheck(error)
            })
        }
    }

    /**
     * On each refresh tick this takes apart the list now in refreshMembers: all calendar rows, the
     * first participant row, the first users row and the first congratulation row, if there is
     * one. It hands them to getLadders so the rebuilt list keeps those rows.
     */
    private fun refreshMembers(id: Int) {
        repository.refreshLadders(refresh = {
            val leader = refreshMembers.value?.filterIsInstance<MarathonStartedItemCalendar>()
            val current = refreshMembers.value?.filterIsInstance<MarathonStartedParticipateItem>()?.first()
            val others = refreshMembers.value?.filterIsInstance<MarathonStartedItemUsers>()?.firstOrNull()
            val gratz = refreshMembers.value?.let {
                // This check makes gratz null when there is no congratulation row, instead of
                // calling first() on an empty list.
                if(it.filterIsInstance<MarathonStartedItemCongratulation>().isNotEmpty()){
                    refreshMembers.value?.filterIsInstance<MarathonStartedItemCongratulation>()?.first()
                } else null
            }
            leader?.let {
                // The first such row is the info buttons (passed as myLeader, getLadders' info) and
                // the last the calendar buttons (calendarLeader). With one row, both are the same item.
                val leaderData = leader.first()
                leaderData?.let {
                    // The ladder is rebuilt only when at least one calendar row exists; otherwise
                    // this tick changes nothing.
                    getMarathonLadders(id, others, current, leader.last(), leaderData, gratz)
                }

            }

        })
    }

    private fun getMarathonLadders(id: Int, others: MarathonStartedItemUsers?, myProfile: MarathonStartedParticipateItem?,
                                   calendarLeader: MarathonStartedItemCalendar,
                                   myLeader: MarathonStartedItemCalendar,
                                   gratz: MarathonStartedItemCongratulation?) {
        // The returned list replaces refreshMembers as a whole. Errors are ignored, so a failed
        // tick keeps the previous rows on screen.
        repository.getLadders(id, rewardType, others, myLeader, myProfile, calendarLeader, gratz, onResult = {
            refreshMembers.value = it
            setProgress(false)
        }, onError = {})
    }


    override fun onCleared() {
        super.onCleared()
        // Stops the repeating ladder refresh so it does not go on after the view model is gone.
        repository.refreshLaddersStop()
    }

    fun createShareImage(context: Context, marathonPrize: MarathonUserPrize?, askPermission: (String) -> Unit) {
        val sharedHelper = MarathonBeFitCreator()
        // The block runs only after the permission check lets it through. The spinner is shown
        // only when canShareDialog is set and a prize exists, and the image is built only for a
        // non-null prize.
        sharedHelper.checkPermission(context, askPermission) {
            if (canShareDialog && marathonPrize != null) {
                progressToActive.postValue(true)
            }
            marathonPrize?.let {
                sharedHelper.createShareImage(context, marathonPrize, null, onSuccess = {
                    openShareDialog.value = it
                    progressToActive.postValue(false)
                }, onFailure = this::onError)
            }
        }
    }

    fun addMember(selectedContacts: List<UserBasicInformation>) {
        marathon.value?.id?.let {
            // The invite goes through a separate share repository, and a successful result changes
            // no state here.
            App.networkComponent.marathonItemShareRepository().inviteMembersToMarathon(
                it, selectedContacts, onResult = {}, onError = this::onErrorWithInternetCheck)
        }
    }

    fun pushReceived(type: String?, targetId: Int?) {
        // The push is forwarded only when both type and targetId are present; otherwise the call
        // is dropped.
        if (type != null && targetId != null) {
            repositoryPush.pushReceived(type, targetId)
        }
    }

    fun congratulationsViewed(id: Int) {
        repository.congratulationsViewed(id)
    }

}
