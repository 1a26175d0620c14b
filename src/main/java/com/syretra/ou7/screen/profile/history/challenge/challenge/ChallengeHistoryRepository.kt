/*
 * Fetches challenge and marathon history from NetworkChallengeService in pages of 15 and passes
 * each page's items to caller callbacks on the main thread. Challenge paging and marathon paging
 * keep separate page and total counters in this instance. A refresh call resets its counters to
 * page 1 before fetching, while a pagination call continues from where the last success left off.
 * Once the page counter passes the server's last page, calls return an empty list without a
 * request. Errors go to onError and leave the counters unchanged.
 */
package com.syretra.ou7.screen.profile.history.challenge.challenge

import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.challenge.Marathon
import com.syretra.ou7.network.service.NetworkChallengeService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ChallengeHistoryRepository @Inject constructor(private val service: NetworkChallengeService) {

    private var pageChallenge = 1
    /**
     * This stays Int.MAX_VALUE until a response arrives, so the first request of a refresh is
     * never skipped.
     */
    private var totalChallenge = Int.MAX_VALUE
    private var pageMarathon = 1
    private var totalMarathon = Int.MAX_VALUE

    fun refreshChallengeHistory(
        onResult: (List<ChallengeItems>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        pageChallenge = 1
        totalChallenge = Int.MAX_VALUE
        getChallengeHistory(onResult, onError)
    }

    fun paginationChallengeHistory(
        onResult: (List<ChallengeItems>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        getChallengeHistory(onResult, onError)
    }

    private fun getChallengeHistory(
        onResult: (List<ChallengeItems>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        if (pageChallenge <= totalChallenge) {
            service.getChallengeHistory(pageChallenge, 15)
                .subscribeOn(Schedulers.newThread())
                .map {
                    // number active users by original order, then sort them by result
                    it.data?.data?.forEach {
                        // If users is null, the safe-call assignment is skipped; if only
                        // activeUsers is null, it becomes an empty list.
                        it.users?.activeUsers =
                            it.users?.activeUsers?.mapIndexed { index, userBasicInformation ->
                                userBasicInformation.apply {
                                    position = index
                                    // Each user also takes the challenge's type as its resultType.
                                    resultType = it.type
                                }
                            }?.sortedByDescending { it.result } ?: listOf()
                    }

                    it.data
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    pageChallenge += 1
                    // With lastPage 3, pages 1 to 3 are fetched, and the next call finds 4 > 3 and
                    // returns an empty list; a missing lastPage counts as 1.
                    totalChallenge = it?.lastPage ?: 1

                    it?.data?.let {
                        onResult(it)
                    }
                }, {
                    onError(it)
                })
        } else {
            // Past the last page, the caller still gets a callback, but with no items.
            onResult(emptyList())
        }
    }

    fun refreshMarathonHistory(
        onResult: (List<Marathon>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        pageMarathon = 1
        totalMarathon = Int.MAX_VALUE
        getMarathonHistory(onResult, onError)
    }

    fun paginationMarathonHistory(
        onResult: (List<Marathon>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        getMarathonHistory(onResult, onError)
    }

    private fun getMarathonHistory(
        onResult: (List<Marathon>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Follows the same paging rule as challenges, using the marathon counters; marathon items
        // are passed through without reordering.
        if (pageMarathon <= totalMarathon) {
            service.getMarathonHistory(pageMarathon, 15)
                .subscribeOn(Schedulers.newThread())
                .map {
                    it.data
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    pageMarathon += 1
                    totalMarathon = it?.lastPage ?: 1

                    it?.data?.let {
                        onResult(it)
                    }
                }, {
                    onError(it)
                })
        } else {
            onResult(emptyList())
        }
    }
}
