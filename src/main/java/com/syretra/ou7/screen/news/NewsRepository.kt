/*
 * Loads news from NetworkService in pages of 10 and keeps the paging state (next page, last page)
 * between calls, so one instance tracks a single list. refreshNews resets that state and loads
 * page 1, while paginationNews continues from where the previous call stopped. Requests run on a
 * new thread and callbacks run on the main thread.
 */
package com.syretra.ou7.screen.news

import com.syretra.ou7.models.news.NewsItem
import com.syretra.ou7.network.service.NetworkService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class NewsRepository @Inject constructor(var service: NetworkService) {

    /**
     * page is the next page to request, advanced only after a successful response.
     */
    private var page: Int = 1
    /**
     * Last page reported by the server; Int.MAX_VALUE until the first response arrives, so the
     * first request always goes out.
     */
    private var total: Int = Int.MAX_VALUE

    fun refreshNews(
        onResult: (news: List<NewsItem>) -> Unit,
        onError: (t: Throwable) -> Unit
    ) {
        page = 1
        total = Int.MAX_VALUE
        getNewsList(0, onResult, onError)
    }

    fun paginationNews(
        availableItemsSize: Int,
        onResult: (news: List<NewsItem>) -> Unit,
        onError: (t: Throwable) -> Unit
    ) {
        getNewsList(availableItemsSize, onResult, onError)
    }

    private fun getNewsList(
        avalablaItemsSize: Int,
        onResult: (news: List<NewsItem>) -> Unit,
        onError: (t: Throwable) -> Unit
    ) {
        // Once page passes total, an empty list is returned without a network call: with lastPage
        // 3, three successes leave page at 4.
        if (page <= total) {
            service.getNewsList(page, 10).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    page++
                    total = it?.data?.lastPage ?: 1
                    // onResult is not called when the response carries no item list.
                    it?.data?.data?.let { onResult(it) }
                }) {
                    onError(it)
                }
        } else {
            onResult(emptyList())
        }
    }

    fun getNewsLatestList(
        onResult: (news: List<NewsItem>) -> Unit,
        onError: (t: Throwable) -> Unit
    ) {
        // Fetches the 3 latest items and leaves the paging state unchanged.
        service.getNewsLatestList(3).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it?.data?.let { onResult(it) }
            }){
                onError(it)
            }
    }
}
