/*
 * Runs the news-item network calls on a new thread and delivers each outcome to callbacks on the
 * Android main thread. getNews also reshapes the item's body list before handing it over. Images
 * are split by height, tall images that come one after another are paired, and a footer built from
 * the source is appended. shareIt and likeIt pass on only success or failure, not any response
 * data.
 */
package com.syretra.ou7.screen.news.item

import com.syretra.ou7.models.news.NewsBody
import com.syretra.ou7.models.news.NewsItem
import com.syretra.ou7.models.news.NewsType
import com.syretra.ou7.network.service.NetworkService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class NewsItemRepository @Inject constructor(var service: NetworkService) {

    /**
     * With the default -1, getNewsItem(id) is called; any other slack value calls the two-argument
     * form with 1, not with slack itself.
     */
    fun getNews(id: Int, onResult: (newsItem: NewsItem) -> Unit, onError: (error: Throwable) -> Unit, slack: Int = -1) {
        (if (slack == -1) service.getNewsItem(id) else service.getNewsItem(id, 1))
            .subscribeOn(Schedulers.newThread())
            .map {
                val data = it.data
                // Tall images become vertical, two vertical images in a row are merged
                // into one double image, and a footer with the source is appended.
                if (data != null && (data.body?.size ?: 0) > 0) {
                    // The first element is copied as is and is never reclassified, even when it is
                    // an image.
                    val body = mutableListOf(data.body?.first()!!)
                    for (i in 1 until (data.body?.size ?: 1)) {
                        if (data.body?.get(i)?.getType() == NewsType.IMAGE) {
                            // Height 1200 or more makes IMAGE_V; a missing image or height counts
                            // as 0 and gives IMAGE_H. The NewsBody objects are changed in place.
                            if ((data.body?.get(i)?.image?.height ?: 0) >= 1200) {
                                data.body?.get(i)?.type = NewsType.IMAGE_V.type
                                // A tall image following an IMAGE_V folds into it as DOUBLE_IMAGE
                                // and is not added itself. Trace [TEXT, V1, V2, V3]: V1 is added,
                                // V2 turns V1 into DOUBLE_IMAGE, and V3 no longer matches, so the
                                // result is [TEXT, DOUBLE_IMAGE, V3].
                                if (data.body?.get(i)?.getType() == body.last().getType()) {
                                    body.last().type = NewsType.DOUBLE_IMAGE.type
                                    body.last().secondImage = data.body?.get(i)?.image?.path
                                } else
                                    body.add(data.body?.get(i)!!)
                            } else {
                                data.body?.get(i)?.type = NewsType.IMAGE_H.type
                                body.add(data.body?.get(i)!!)
                            }
                        } else {
                            body.add(data.body?.get(i)!!)
                        }
                    }
                    // The footer is added only when the body had at least one element.
                    body.add(NewsBody(NewsType.FOOTER.type, data.source, null, null, null, null, null))
                    data.body = body
                }
                return@map data
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ newsItem ->
                newsItem?.let { onResult(it) }
            }, { error ->
                onError(error)
            })
    }

    fun shareIt(id: Int, onResult: () -> Unit, onError: (Throwable) -> Unit) {
        service.shareNewsItem(id)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onResult()
            }, {
                onError(it)
            })
    }

    fun likeIt(id: Int, like: Boolean, onResult: () -> Unit, onError: (Throwable) -> Unit) {
        // The request body repeats the id along with the like flag. The full name is needed
        // because the plain name NewsLiked refers to the click-listener type the adapter and
        // holder use.
        service.likeNewsItem(id, com.syretra.ou7.models.news.NewsLiked(id, like))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onResult()
            }, {
                onError(it)
            })
    }

}
