/*
 * Loads the nutrition program over the network and reshapes it into one continuous run of days for
 * the screen; it also fetches the next meal and deletes the program. Each public method subscribes
 * on a new thread and reports back on the Android main thread through the given callbacks.
 * getNutritionProgram does its reshaping inside map on the background thread: it tags each day
 * with its week's basket, pads the current week from the last week, then appends next-week days.
 */
package com.syretra.ou7.screen.nutrition.main

import com.syretra.ou7.models.nutrition.NutritionDayData
import com.syretra.ou7.models.nutrition.NutritionMealIngredient
import com.syretra.ou7.models.nutrition.NutritionProgram
import com.syretra.ou7.models.nutrition.NutritionProgramDataUI
import com.syretra.ou7.models.nutrition.NutritionWeekType
import com.syretra.ou7.models.nutrition.NutritionWeeklyProgramUI
import com.syretra.ou7.network.service.NetworkService
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getWeekDayPositionFrom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

class NutritionMainRepository @Inject constructor(
    private val service: NetworkService
) {

    fun getNutritionProgram(onResult: (NutritionWeeklyProgramUI) -> Unit, onError: (Throwable) -> Unit) {
        service.getNutritionProgram()
            .subscribeOn(Schedulers.newThread())
            .map {
                val weeks = it?.data?.items

                // Takes the last week typed LAST but the first one typed NEXT and CURRENT, so
                // duplicate weeks of a type are resolved differently.
                val lastWeek = weeks?.lastOrNull { week -> week.getType() == NutritionWeekType.LAST }
                val nextWeek = weeks?.firstOrNull { week -> week.getType() == NutritionWeekType.NEXT }
                val currentWeek =
                    weeks?.firstOrNull { week -> week.getType() == NutritionWeekType.CURRENT }

                // Mutable copies are needed because the current week grows in place below; the day
                // objects themselves stay shared with the week lists.
                val lastWeekDays = lastWeek?.days?.toMutableList()
                val nextWeekDays = nextWeek?.days?.toMutableList()
                val currentWeekDays = currentWeek?.days?.toMutableList()

                // Baskets are set on the shared day objects, so a day later borrowed from the last
                // week keeps the last week's basket, not the current one.
                lastWeekDays.fillWeekShoppingList(lastWeek?.shoppingBasket)
                nextWeekDays.fillWeekShoppingList(nextWeek?.shoppingBasket)
                currentWeekDays.fillWeekShoppingList(currentWeek?.shoppingBasket)

                currentWeekDays?.let {
                    val lastWeekDay = currentWeekDays.firstOrNull()

                    lastWeekDay?.timestamp?.let { timestamp ->
                        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"))
                        calendar.timeInMillis = (timestamp * 1000L)

                        val index = getWeekDayPositionFrom(calendar)
                        val locale = Locale(getLanguageCode())
                        val formatter = SimpleDateFormat("EE", locale)
                        // The loop inserts index - 1 days at the front. With index 3, steps 1 and
                        // 2 prepend the last and then the second-to-last day of lastWeekDays,
                        // giving [second-to-last, last, first current day].
                        var steps = 1

                        // Pad the current week back to its first weekday, taking days from the last week where present
                        while (index > steps) {
                            calendar.add(Calendar.DAY_OF_YEAR, -1)

                            // Falls back to a placeholder when the last week is missing or has
                            // fewer days than still need padding.
                            if (lastWeekDays != null && lastWeekDays.size - steps >= 0 && lastWeekDays[lastWeekDays.size - steps] != null) {
                                currentWeekDays.add(0, lastWeekDays[lastWeekDays.size - steps])
                            } else {
                                // The placeholder carries only the padded day's date in seconds
                                // and its abbreviated weekday name in the app language,
                                // capitalised.
                                currentWeekDays.add(
                                    0,
                                    NutritionDayData(
                                        (calendar.timeInMillis / 1000).toInt(),
                                        formatter.format(calendar.time).capitalize()
                                    )
                                )
                            }
                            steps += 1
                        }

                        // With index 3 this takes 5 next-week days; take returns the whole list
                        // when it is shorter.
                        val list = nextWeekDays?.take(7 - index + 1)
                        list?.let {
                            currentWeekDays.addAll(list)
                        }
                    }

                }

                // A missing current week yields an empty day list rather than an error.
                NutritionWeeklyProgramUI(
                    data = NutritionProgramDataUI(
                        it?.data?.name,
                        it?.data?.kcal,
                        it?.data?.admissionInterval
                    ),
                    items = currentWeekDays ?: emptyList()
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it?.let {
                    onResult(it)
                }
            }) {
                // Also receives exceptions thrown inside map, since they travel down the same
                // stream.
                onError(it)
            }
    }

    /**
     * A null list does nothing, and a null basket clears the field on every day.
     */
    private fun List<NutritionDayData>?.fillWeekShoppingList(
        shoppingBasket: List<NutritionMealIngredient>?
    ) {
        this?.forEach {
            it.shoppingBasketWeek = shoppingBasket
        }
    }


    fun getNutritionNextMeal(onResult: (NutritionProgram) -> Unit, onError: (Throwable) -> Unit) {
        service.getNutritionNextMeal()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A response without data completes silently, and neither callback runs.
                it?.data?.let {
                    onResult(it)
                }
            }) {
                onError(it)
            }
    }

    fun deleteNutritionProgram(onResult: () -> Unit, onError: (Throwable) -> Unit) {
        service.deleteNutritionProgram()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The response body is ignored; any successful emission counts as deleted.
                onResult.invoke()
            }) {
                onError(it)
            }
    }
}
