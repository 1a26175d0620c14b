/*
 * Sends a meal like request on a new thread and delivers the outcome on the Android main thread.
 * It calls onResult only for a non-null response and passes any error to onError.
 */
package com.syretra.ou7.screen.nutrition.meal

import com.syretra.ou7.models.nutrition.NutritionMealLike
import com.syretra.ou7.network.service.NetworkService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class NutritionDayMealRepository @Inject constructor(private val service: NetworkService) {

    fun likeNutritionProgramMeal(
        like: NutritionMealLike,
        onResult: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.likeNutritionProgramMeal(like)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it != null) {
                    onResult()
                }
            }, { onError(it) })
    }
}
