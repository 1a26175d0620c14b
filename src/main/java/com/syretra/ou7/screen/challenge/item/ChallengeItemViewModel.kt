/*
 * Holds the state of one marathon screen: the loaded MarathonItems, a members list rebuilt after
 * each successful load, and a flag posted when leaving or accepting succeeds. Loading by numeric
 * id or by slack string records id, and the refresh, leave, accept and invite calls need that id;
 * while it is null they send no request. Each request goes through ChallengeItemRepository with a
 * success callback and a failure callback, and every failure goes to onErrorWithInternetCheck.
 * Push receipts go separately to PushRepository.
 */
package com.syretra.ou7.screen.challenge.item

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.marathon.MarathonItems
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.PushRepository

class ChallengeItemViewModel : BaseViewModel() {
    var id: Int? = null
    private var repository: ChallengeItemRepository = App.networkComponent.challengeItemRepository()
    var members: MutableList<UserBasicInformation> = mutableListOf()
    var marathon: MutableLiveData<MarathonItems> = MutableLiveData()
    var marathonAction: MutableLiveData<Boolean> = MutableLiveData()
    private val repositoryPush: PushRepository = App.networkComponent.launchRepository()

    fun getChallenge(id: Int) {
        // id is stored before the request, so later calls can use it even if this load fails.
        this.id = id
        setProgress(true)
        repository.getChallenge(id, { data ->
            members.clear()
            data.users?.activeUsers?.let {
                members.addAll(it)
            }
            // postValue is used here, while the slack overload sets value directly, which LiveData
            // allows only on the main thread.
            marathon.postValue(data)
            setProgress(false)
        }, {
            onErrorWithInternetCheck(it)
        })
    }

    fun getChallenge(slack: String) {
        setProgress(true)
        repository.getChallenge(slack, { data ->
            id = data.id
            members.clear()
            data.users?.activeUsers?.let {
                members.addAll(it)
            }
            marathon.value = data
            setProgress(false)
        }, {
            onErrorWithInternetCheck(it)
        })
    }

    /**
     * Refreshes without the progress indicator; unlike both loaders it may put a placeholder
     * member first, so members can hold one more entry than activeUsers.
     */
    fun getChallengeWithoutProgress() {
        id?.let {
            repository.getChallenge(it, { data ->
                members.clear()
                data.users?.let { users ->
                    // The author of an active marathon gets a placeholder entry first
                    if (users.currentIsActive && prefs.userID == data.author?.id && data.active == true) {
                        members.add(UserBasicInformation(-1, "", "", "", null, null, null, null))
                    }
                }
                data.users?.activeUsers?.let {
                    members.addAll(it)
                }
                marathon.postValue(data)
            }, {
                onErrorWithInternetCheck(it)
            })
        }
    }

    fun leaveMarathon() {
        setProgress(true)
        id?.let {
            // marathonAction only ever receives true in this class; observers react to the event,
            // not to its value.
            repository.marathonCanceled(it, {
                setProgress(false)
                marathonAction.postValue(true)
            }, {
                onErrorWithInternetCheck(it)
            })
        }
    }

    fun marathonAccepted() {
        setProgress(true)
        id?.let {
            repository.marathonAccepted(it, {
                setProgress(false)
                marathonAction.postValue(true)
            }, {
                onErrorWithInternetCheck(it)
            })
        }
    }

    /**
     * Uses the parameter rather than the stored id, and ignores success.
     */
    fun userViewedStateDialog(id: Int) {
        repository.userViewedMarathon(id, {
        }, {
            onErrorWithInternetCheck(it)
        })

    }


    /**
     * On success the response replaces marathon and members, and the placeholder with id -1 is
     * always put first, without the author and active checks of the silent refresh.
     */
    fun addMember(selectedContacts: List<UserBasicInformation>) {
        setProgress(true)

        id?.let {
            repository.inviteMembersToMarathon(it, selectedContacts, {
                members.clear()
                members.add(UserBasicInformation(-1, "", "", "", null, null, null, null))
                it.users?.activeUsers?.let { it1 -> members.addAll(it1) }
                // Setting value directly requires this callback to run on the main thread.
                marathon.value = it
                setProgress(false)
            }, {
                onErrorWithInternetCheck(it)
            })
        }
    }

    fun pushReceived(type: String?, targetId: Int?) {
        // A push missing either its type or its target id is dropped.
        if (type != null && targetId != null) {
            repositoryPush.pushReceived(type, targetId)
        }
    }
}
