/*
 * Loads a challenge by numeric id or by slack string, publishes it on challenge and builds a
 * display list of a buttons row and a conditions row. For challenges whose date type runs until an
 * end, it then starts the repository's member refresh, whose callback rebuilds a top-list section
 * after those two rows. The screen observes challenge, refreshMembers and challengeAction. The id
 * must be set by a getChallenge call before leaving, accepting, inviting or top-list loading can
 * do anything, and onCleared stops the refresh.
 */
package com.syretra.ou7.screen.challenge.challenge.item

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.ChallengeDateType
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.challenge.ChallengeStartedItem
import com.syretra.ou7.models.challenge.ChallengeStartedItemButton
import com.syretra.ou7.models.challenge.ChallengeStartedItemConditions
import com.syretra.ou7.models.challenge.ChallengeStartedItemLadder
import com.syretra.ou7.models.challenge.ChallengeStartedItemLadderTitle
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.PushRepository

class ChallengeItemViewModel : BaseViewModel() {

    /**
     * Set directly by getChallenge(id), or taken from the loaded challenge when it is fetched by
     * slack. While it is null, the member actions and the top-list load skip their network calls.
     */
    var id: Int? = null
    private var repository: ChallengeItemRepository = App.networkComponent.challengeItemRepository()
    var isTopListRefreshable = true
    var itemsList: MutableList<ChallengeStartedItem> = mutableListOf()
    var refreshMembers = MutableLiveData<MutableList<ChallengeStartedItem>>()
    var challenge = MutableLiveData<ChallengeItems>()
    var challengeAction = MutableLiveData<Boolean>()
    private val repositoryPush: PushRepository = App.networkComponent.launchRepository()

    fun getChallenge(id: Int) {
        this.id = id
        setProgress(true)
        repository.getChallenge(id = id, onResult = {
            challenge.value = it
            createItemsList(it)
            refreshMembers()
        }, onError = ::onErrorWithInternetCheck)
    }

    /**
     * Unlike the id variant, this one learns id only from the response, so id stays as it was
     * until the request succeeds.
     */
    fun getChallenge(slack: String) {
        setProgress(true)
        repository.getChallenge(slack = slack, onResult = {
            id = it.id
            challenge.value = it
            createItemsList(it)
            refreshMembers()
        }, onError = ::onErrorWithInternetCheck)
    }

    /**
     * Replaces the whole list with exactly two rows, buttons at index 0 and conditions at index 1,
     * so top-list rows from an earlier load disappear until the next top-list result.
     */
    private fun createItemsList(challenge: ChallengeItems) {
        val item1 =
            ChallengeStartedItemButton(R.layout.item_challenge_sarted_buttons, challenge)
        val item2 = ChallengeStartedItemConditions(
            R.layout.item_challenge_conditions,
            challenge.typeDetails?.data,
            challenge.getGoalTypeDescString(),
            challenge.duration,
            challenge.end
        )
        val list = mutableListOf<ChallengeStartedItem>(item1, item2)
        refreshMembers.value = list
    }

    private fun refreshMembers() {
        // Only UNTIL_END_TIME and UNTIL_END challenges get a top list. For those, progress is
        // cleared inside the refresh callback, so the spinner stays until that callback first
        // runs; any other date type, or no challenge, clears it at once.
        when (challenge.value?.dateType) {
            ChallengeDateType.UNTIL_END_TIME, ChallengeDateType.UNTIL_END -> {
                repository.refreshMembers {
                    getChallengeTopListWithoutProgress()
                    setProgress(false)
                }
            }
            else -> setProgress(false)
        }
    }

    /**
     * Never touches progress, and its errors are ignored.
     */
    private fun getChallengeTopListWithoutProgress() {
        id?.let { id ->
            repository.getChallengeTopList(
                id = id,
                type = challenge.value?.type,
                onResult = { list ->
                    val newList = refreshMembers.value?: mutableListOf()
                        newList.removeAll {
                            // Drops the previous title and ladder rows so each result replaces the
                            // section instead of appending to it; the buttons and conditions rows
                            // survive. Example: 5 members give [buttons, conditions, title, 5
                            // ladder rows], 8 items in all, while an empty result leaves only the
                            // two base rows.
                            it.type == R.layout.item_challenge_top_list_v2 ||
                                    it.type == R.layout.item_title_radio
                        }
                    if (list.isNotEmpty()) {
                        newList.add(
                            ChallengeStartedItemLadderTitle(
                                R.layout.item_title_radio,
                                R.string.top_list_members
                            )
                        )
                        newList.addAll(list.map {
                            ChallengeStartedItemLadder(
                                R.layout.item_challenge_top_list_v2,
                                it
                            )
                        })
                    }
                    refreshMembers.value = newList
                },
                onError = { }
            )
        }
    }

    fun leaveChallenge() {
        setProgress(true)
        id?.let {
            // On success, clears progress and posts true to challengeAction through postValue.
            repository.challengeCanceled(
                id = it,
                onResult = { setProgress(false);challengeAction.postValue(true) },
                onError = ::onErrorWithInternetCheck)
        }
    }

    fun challengeAccepted() {
        setProgress(true)
        id?.let {
            // Same result handling as leaveChallenge.
            repository.challengeAccepted(id = it,
                onResult = { setProgress(false);challengeAction.postValue(true) },
                onError = ::onErrorWithInternetCheck)
        }
    }

    fun userViewedStateDialog(id: Int) {
        repository.userViewedChallenge(id = id, onResult = {}, onError = ::onErrorWithInternetCheck)
    }

    fun addMember(selectedContacts: List<UserBasicInformation>) {
        // On success, inserts a blank ladder row at index 3 only when the list already has at
        // least 3 items, then publishes the challenge the invite call returned.
        setProgress(true)
        id?.let {
            repository.inviteMembersToChallenge(
                it,
                selectedContacts, onResult = { challenge ->
                    // The not-started list holds only the buttons and conditions (no index 3).
                    refreshMembers.value?.takeIf { it.size >= 3 }?.add(3, ChallengeStartedItemLadder(R.layout.item_challenge_top_list_v2, UserBasicInformation()))
                    this.challenge.value = challenge
                    setProgress(false)
                }, onError = ::onErrorWithInternetCheck)
        }
    }

    fun pushReceived(type: String?, targetId: Int?) {
        // Forwards only when both the type and the target are present.
        if (type != null && targetId != null) {
            repositoryPush.pushReceived(type, targetId)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the member refresh that refreshMembers started.
        repository.refreshMembersStop()
    }
}
