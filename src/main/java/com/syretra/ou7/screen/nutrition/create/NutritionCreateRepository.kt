/*
 * Wraps two network calls for creating a nutrition program, subscribing on a new thread and
 * delivering results on the Android main thread. Callbacks fire only when the response and its
 * data are non-null, and otherwise neither onResult nor onError is called.
 */
package com.syretra.ou7.screen.nutrition.create

import com.syretra.ou7.models.nutrition.NutritionCategory
import com.syretra.ou7.models.nutrition.NutritionCreate
import com.syretra.ou7.network.service.NetworkService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class NutritionCreateRepository @Inject constructor(private val service: NetworkService) {
    fun createNutritionProgram(data: NutritionCreate, onResult: () -> Unit, onError: (Throwable) -> Unit) {
        service.createNutritionProgram(data)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // onResult carries no payload and only signals that the response held data.
                if (it != null && it.data != null) {
                    onResult()
                }
            }, { t: Throwable? ->
                onError(t!!)
            })
    }

    /**
     * Categories are handed on as the response's data list, unchanged.
     */
    fun getNutritionCategories(onResult: (List<NutritionCategory>) -> Unit, onError: (Throwable) -> Unit) {
        service.getNutritionCategories()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response?.let {
                    if (response.data != null)
                        onResult(response.data!!)
                }
            }, { t: Throwable? ->
                onError(t!!)
            })
    }
}
