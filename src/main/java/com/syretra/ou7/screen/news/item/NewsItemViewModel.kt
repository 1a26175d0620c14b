/*
 * Loads one news item by id and exposes it, along with the outcome of a like request, through
 * LiveData. getNews must run first, because it stores the id that shareIt and likeIt reuse, and
 * both do nothing until then. Errors from the news repository calls go to
 * onErrorWithInternetCheck, and push-receipt reports go through a separate repository.
 */
package com.syretra.ou7.screen.news.item

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.news.NewsItem
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.base.PushRepository

class NewsItemViewModel() : BaseViewModel() {

    private var id: Int? = null

    private val repository: NewsItemRepository = App.networkComponent.newsItemRepository()

    var news: MutableLiveData<NewsItem> = MutableLiveData()
    var likeIt: MutableLiveData<Boolean> = MutableLiveData()

    private val repositoryPush: PushRepository = App.networkComponent.launchRepository()

    /**
     * A null slack falls back to -1, the same value as the default.
     */
    fun getNews(id: Int?, slack: Int? = -1) {
        if (id == null) return
        this.id = id
        setProgress(true)
        repository.getNews(id, {
            news.postValue(it)
            setProgress(false)
        }, this::onErrorWithInternetCheck, slack ?: -1)
    }

    fun shareIt() {
        if (id == null) return
        repository.shareIt(id!!, {}, this::onErrorWithInternetCheck)
    }

     fun likeIt(like: Boolean) {
         if (id == null) return
         repository.likeIt(id!!, like, { likeIt.postValue(like) }, this::onErrorWithInternetCheck)
    }

    fun pushReceived(type: String?, targetId: Int?) {
        if (type == null || targetId == null) return
        repositoryPush.pushReceived(type, targetId)
    }
}
