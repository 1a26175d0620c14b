/*
 * Holds the news list for the news screen and fills it from the repository. It can append a page
 * at the current list length or replace the whole list on refresh. Each successful load posts
 * newsLoaded, and both paths send failures to onErrorWithInternetCheck.
 */
package com.syretra.ou7.screen.news

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.news.NewsItem
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent

class NewsViewModel : BaseViewModel() {

    private val repository = App.networkComponent.newsRepository()
    var news: MutableLiveData<MutableList<NewsItem>> = MutableLiveData(arrayListOf())
    var newsLoaded: SingleLiveEvent<Boolean> = SingleLiveEvent()

    fun getNews() {
        // The offset is the current item count: with 20 items loaded the next page starts at 20,
        // and a null list starts at 0.
        repository.paginationNews(
            news.value?.size ?: 0,
            { result ->
                // Drops placeholder items before appending the next page
                val value = news.value
                value?.removeAll { newsItem -> newsItem.id == -1 }
                value?.addAll(result)
                news.postValue(value)
                newsLoaded.postValue(true)
            },
            ::onErrorWithInternetCheck
        )
    }

    fun refreshNews() {
        news.postValue(arrayListOf())

        setProgress(true)

        repository.refreshNews(
            { result ->
                news.postValue(result as? MutableList<NewsItem>)
                newsLoaded.postValue(true)
                setProgress(false)
            },
            ::onErrorWithInternetCheck
        )
    }

    fun refreshNewsListIfNeeded() {
        // The != false check also refreshes a null list, since isEmpty() then yields null. A
        // non-empty newNewsBadge forces a refresh even when items are present.
        if (news.value?.isEmpty() != false || App.prefs.newNewsBadge.isNotEmpty()) {
            refreshNews()
        } else {
            newsLoaded.postValue(true)
        }
    }

    fun clear() {
        news.postValue(arrayListOf())
    }
}
