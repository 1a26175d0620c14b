/*
 * Holds the nutrition screen's state. It loads the program through NutritionMainRepository,
 * indexes its days by timestamp, and exposes the day strip, the selected day's meals and the
 * program summary as LiveData. selectedDay is the key every later lookup uses, so clicks,
 * shopping-list JSON and likes all act on whichever day it currently points to.
 */
package com.syretra.ou7.screen.nutrition.main

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.syretra.ou7.base.App
import com.syretra.ou7.extension.getMidnight
import com.syretra.ou7.models.nutrition.Meal
import com.syretra.ou7.models.nutrition.NutritionDay
import com.syretra.ou7.models.nutrition.NutritionDayData
import com.syretra.ou7.models.nutrition.NutritionMealIngredientContainer
import com.syretra.ou7.models.nutrition.NutritionProgramDataUI
import com.syretra.ou7.screen.base.BaseViewModel
import java.util.Calendar

class NutritionMainViewModel : BaseViewModel() {
    private var repository: NutritionMainRepository =
        App.networkComponent.nutritionMainRepository()

    /**
     * Keyed by day timestamp in seconds; entries are added on each load and never removed.
     */
    private val mainList = mutableMapOf<Int, NutritionDayData>()

    var isDeleted: MutableLiveData<Boolean> = MutableLiveData()
    var dayList: MutableLiveData<List<NutritionDay>> = MutableLiveData()
    var maelList: MutableLiveData<List<Meal>> = MutableLiveData()
    var nutritionProgram: MutableLiveData<NutritionProgramDataUI> = MutableLiveData()

    var today: Int
    var selectedDay: Int

    init {
        // GMT+5 midnight in seconds, matching the plan's day timestamps used as mainList keys.
        val calendar = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+5"))
        today = (calendar.getMidnight().timeInMillis / 1000).toInt()
        selectedDay = today
    }

    fun getNutritionPlan() {
        setProgress(true)
        repository.getNutritionProgram({
            nutritionProgram.value = it.data

            fillTheList(it.items)

            setProgress(false)
        }, {
            onErrorWithInternetCheck(it)
        })
    }

    private fun fillTheList(nutritionDays: List<NutritionDayData>) {
        nutritionDays.forEach {
            mainList[it.timestamp] = it
        }

        // Nothing planned for the selected day: move on to the next day
        if (mainList[selectedDay]?.foods.isNullOrEmpty()) {
            // 86400 seconds is one day. The check runs only once, so if today and tomorrow are
            // both empty, tomorrow is still selected.
            selectedDay += 86400
        }

        // Built after the shift above so the shifted day is the one marked selected.
        val list = arrayListOf<NutritionDay>()
        nutritionDays.forEach {
            list.add(
                NutritionDay(
                    it.timestamp,
                    it.shortName,
                    it.timestamp == selectedDay,
                    !it.foods.isNullOrEmpty()
                )
            )
        }

        dayList.value = list
        mainList[selectedDay]?.let { displaySelectedDay(it) }
    }

    fun onDayClick(position: Int) {
        // Falls back to today when the list is not loaded or the entry has no day. A day missing
        // from mainList leaves the shown meals unchanged.
        selectedDay = dayList.value?.get(position)?.day ?: today
        mainList[selectedDay]?.let { displaySelectedDay(it) }
    }

    private fun displaySelectedDay(item: NutritionDayData) {
        maelList.value = item.foods ?: emptyList()
    }


    fun endProgram() {
        setProgress(true)
        repository.deleteNutritionProgram({
            setProgress(false)
            isDeleted.value = true
        }, {
            onErrorWithInternetCheck(it)
        })
    }

    fun getDayIngredientsGson(): String {
        val nutritionMealIngredient = NutritionMealIngredientContainer(mainList[selectedDay]?.shoppingBasket)
        return Gson().toJson(nutritionMealIngredient)
    }

    fun getWeekIngredientsGson(): String {
        // Uses the week basket the repository copied onto each day, unlike the day-only basket
        // above.
        val nutritionMealIngredient = NutritionMealIngredientContainer(mainList[selectedDay]?.shoppingBasketWeek)
        return Gson().toJson(nutritionMealIngredient)
    }

    fun getSelectedMealGson(position: Int): String {
        // With no data for the selected day, meal is null and Gson writes the text null.
        val meal = mainList[selectedDay]?.foods?.get(position)
        return Gson().toJson(meal)
    }

    fun mealLiked(position: Int) {
        // This changes only the local copy; nothing is sent to the server here.
        mainList[selectedDay]?.foods?.get(position)?.liked = true
    }
}
