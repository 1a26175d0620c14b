/*
 * Loads the training history from NetworkService five entries per page and flattens it into a
 * display list plus a parallel list of custom items. getTrainingHistory resets page to 1 and
 * pagingHistory advances it. Both then call getHistory, which sends the request on a new thread,
 * maps the response there and delivers results on the main thread. page and lastPage persist
 * across calls, and once page passes lastPage a call returns empty lists without a request.
 */
package com.syretra.ou7.screen.profile.history.training

import com.google.gson.JsonSyntaxException
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.models.training.HistoryToReturn
import com.syretra.ou7.models.training.HistoryTrainingItem
import com.syretra.ou7.network.service.NetworkService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import javax.inject.Inject

class TrainingHistoryRepository @Inject constructor(private val service: NetworkService) {
    private var page: Int = 1
    /**
     * Starts unbounded so the first request always runs; each response replaces it with its last
     * page, or with Int.MAX_VALUE when that is missing.
     */
    private var lastPage = Int.MAX_VALUE
    private var formatter = SimpleDateFormat("yyyyy-MM-dd")

    //Получить историю тренировок, начало
    fun getTrainingHistory(
        onResult: (HistoryToReturn) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        page = 1

        getHistory(onResult, onError)
    }

    //Получить историю тренировок, базовый метод
    private fun getHistory(onResult: (HistoryToReturn) -> Unit, onError: (Throwable) -> Unit) {
        if (page <= lastPage) {
            service
                .getTrainingHistory(page, 5)
                .subscribeOn(Schedulers.newThread())
                .map { result ->
                    lastPage = result.data?.lastPage ?: Int.MAX_VALUE
                    val returnList = mutableListOf<HistoryTrainingItem>()
                    val returnListCastom = mutableListOf<HistoryCustomTrainingItem?>()
                    // Each date key yields a header item, then its system items, then its custom
                    // items, while listCustom gets null for the header and each system item, so
                    // both lists share indices. Example: 2 system and 1 custom give items
                    // header(count 3), s, s, c and custom entries null, null, null, c.
                    result.data?.data?.entries?.forEach {
                        val date = formatter.parse(it.key)
                        returnList.add(HistoryTrainingItem(
                            date = date.time,
                            count = (it.value.custom?.size ?: 0) + (it.value.system?.size ?: 0)
                        ))
                        returnListCastom.add(null)
                        it.value.system?.map { returnList.add(HistoryTrainingItem(it)) }
                        it.value.system?.forEach { returnListCastom.add(null) }
                        it.value.custom?.map { returnList.add(HistoryTrainingItem(it)) }
                        it.value.custom?.forEach { returnListCastom.add(it) }
                    }

                    return@map HistoryToReturn(returnList, returnListCastom as List<HistoryCustomTrainingItem>)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onResult(it)

                }, {
                    // JsonSyntaxException failures are dropped without calling either callback.
                    if (it !is JsonSyntaxException) {
                        onError(it)
                    }
                })
        } else {
            onResult(HistoryToReturn(listOf(), listOf()))
        }
    }

    //Получить историю тренировок, пагинация
    fun pagingHistory(onResult: (HistoryToReturn) -> Unit, onError: (Throwable) -> Unit) {
        page += 1

        getHistory(onResult, onError)
    }

}
