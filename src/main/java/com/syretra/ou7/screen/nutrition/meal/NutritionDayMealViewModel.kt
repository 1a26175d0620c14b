/*
 * Holds the displayed meal and the portion count, which starts at 1, as LiveData. A like is sent
 * through the repository with the current meal id. On success the liked flag is set and the same
 * meal is posted again so observers redraw.
 */
package com.syretra.ou7.screen.nutrition.meal

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.nutrition.Meal
import com.syretra.ou7.models.nutrition.NutritionMealLike
import com.syretra.ou7.screen.base.BaseViewModel

class NutritionDayMealViewModel : BaseViewModel() {

    var repository: NutritionDayMealRepository = App.networkComponent.nutritionDayMealRepository()

    var mael: MutableLiveData<Meal> = MutableLiveData()

    var portion: MutableLiveData<Int> = MutableLiveData(1)

    fun setMeal(meal: Meal?) {
        // Null meals are ignored, and postValue delivers the meal later on the main thread.
        meal?.also { mael.postValue(it) }
    }

    fun onLikeClick(like: Boolean) {
        repository.likeNutritionProgramMeal(NutritionMealLike(like, mael.value?.id),
            {
                mael.value?.liked = like
                setMeal(mael.value)
            },
            {
                onErrorWithInternetCheck(it)
            })
    }
}
