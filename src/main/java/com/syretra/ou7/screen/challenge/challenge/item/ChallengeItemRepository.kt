/*
 * Wraps the network challenge service for a challenge screen: each request method runs its call on
 * a new thread and hands results or errors back on the Android main thread through callbacks.
 * Ranked users get their index in the server's order as position and the challenge type as
 * resultType, then are sorted by result, highest first. One shared interval subscription drives
 * periodic member refreshes; refreshMembers starts or restarts it and refreshMembersStop ends it.
 * Request subscriptions are not kept, so they cannot be cancelled from here.
 */
package com.syretra.ou7.screen.challenge.challenge.item

import com.syretra.ou7.models.challenge.ChallengeAction
import com.syretra.ou7.models.challenge.ChallengeInvitation
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.challenge.ChallengeSlack
import com.syretra.ou7.models.challenge.UserStateViewed
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.network.service.NetworkChallengeService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ChallengeItemRepository @Inject constructor(private val service: NetworkChallengeService) {

    /**
     * Holds the single periodic refresh subscription; it is replaced on every refreshMembers call
     * and disposed by refreshMembersStop.
     */
    var interval: Disposable? = null

    fun refreshMembers(refresh: () -> Unit) {
        refresh()
        // Disposing the previous timer first keeps repeated calls from stacking timers. refresh
        // runs once now and then every 10 seconds. Ticks arrive on RxJava's default computation
        // scheduler, not the main thread.
        interval?.dispose()
        interval = Observable.interval(10, TimeUnit.SECONDS).subscribe {
            refresh()
        }
    }

    fun refreshMembersStop() {
        interval?.dispose()
    }

    fun getChallengeTopList(
        id: Int,
        type: Int?,
        onResult: (List<UserBasicInformation>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.getChallengeTopList(id)
            .subscribeOn(Schedulers.newThread())
            .map {
                (it.data ?: emptyList()).mapIndexed { i, it ->
                    it.position = i
                    // type comes from the caller and may be null.
                    it.resultType = type
                    it
                }.sortedByDescending { it.result}
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it?.let { onResult(it) }
            }, {
                onError(it)
            })
    }

    fun getChallenge(
        id: Int,
        onResult: (ChallengeItems) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.getChallenge(id)
            .subscribeOn(Schedulers.newThread())
            .map {
                // Rewrites activeUsers in place on the returned users object, and a missing active
                // list becomes empty. resultType is taken from the challenge's own type.
                it.data?.users?.apply {
                    activeUsers = it.data?.users?.activeUsers?.mapIndexed { i, information ->
                        information.position = i
                        information.resultType = it.data?.type
                        information
                    }?.sortedByDescending { it.result} ?: emptyList()
                }
                // If data is null, RxJava 2 rejects the null returned from map, and the failure
                // reaches onError.
                it.data
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it != null) {
                    onResult(it)
                }
            }, {
                onError(it)
            })
    }

    fun getChallenge(
        slack: String,
        onResult: (ChallengeItems) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Same processing as the id lookup, but the challenge is found by the slack string wrapped
        // in ChallengeSlack.
        service.getChallengeBySlack(ChallengeSlack(slack))
            .subscribeOn(Schedulers.newThread())
            .map {
                it.data?.users?.apply {
                    activeUsers = it.data?.users?.activeUsers?.mapIndexed { i, information ->
                        information.position = i
                        information.resultType = it.data?.type
                        information
                    }?.sortedByDescending { it.result} ?: emptyList()
                }
                it.data
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it != null) {
                    onResult(it)
                }
            }, {
                onError(it)
            })
    }

    /**
     * Cancelling sends false and accepting sends true, both through getChallengeAction.
     */
    fun challengeCanceled(id: Int, onResult: () -> Unit, onError: (Throwable) -> Unit) {
        getChallengeAction(id, false, onResult, onError)
    }

    fun challengeAccepted(id: Int, onResult: () -> Unit, onError: (Throwable) -> Unit) {
        getChallengeAction(id, true, onResult, onError)
    }

    private fun getChallengeAction(
        id: Int,
        action: Boolean,
        onResult: () -> Unit,
        onError: (Throwable) -> Unit
    ) {

        val challengeAction = ChallengeAction(id, action)

        service.getChallengeAction(challengeAction)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // onResult takes no value, so only the fact that a response arrived is passed on.
                it?.let { onResult.invoke() }
            }, {
                onError(it)
            })
    }

    fun userViewedChallenge(id: Int, onResult: () -> Unit, onError: (Throwable) -> Unit) {

        val viewed = UserStateViewed(true, id)

        service.userStateViewed(viewed)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it?.let { onResult.invoke() }
            }, {
                // A failure also calls onResult, so the caller continues the same way whether or
                // not the request succeeded.
                onResult.invoke()
            })
    }

    fun inviteMembersToChallenge(
        id: Int,
        members: List<UserBasicInformation>,
        onResult: (ChallengeItems) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The invitation carries only the members' phone values, in list order.
        val list = members.map { it.phone }
        val invitation = ChallengeInvitation(id, list)

        service.inviteMembersToChallenge(invitation)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it?.let {
                    // onResult fires only when the response has data; otherwise neither callback
                    // is called.
                    it.data?.let { it1 ->
                        onResult.invoke(it1)
                    }
                }
            }, {
                onError(it)
            })
    }
}
