/*
 * Holds the state of a multi-step nutrition program setup and sends it to the repository. Setter
 * methods fill the shared nutritionCreate object from list positions and slider values, and step
 * tracks the current screen as a number starting at 1. Results come back through LiveData fields,
 * and on success the entered sex, height and weight are copied into the stored user.
 */
package com.syretra.ou7.screen.nutrition.create

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.nutrition.NutritionCategory
import com.syretra.ou7.models.nutrition.NutritionCreate
import com.syretra.ou7.models.nutrition.NutritionCreateTime
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.utils.createTimeHoursFromSecond

class NutritionCreateViewModel : BaseViewModel() {

    /**
     * Entries run from 8*1800 = 14400 to 21*1800 = 37800 seconds in half-hour steps, 14 in all,
     * index-aligned with timeListMain.
     */
    val timeListString = (8..21).map { createTimeHoursFromSecond(it * 1800) }

    /**
     * Shares indices with timeListString, so a position picked from the displayed strings maps to
     * the same seconds value in setStartTime.
     */
    val timeListMain = (8..21).map { NutritionCreateTime(it * 1800) }.toMutableList()

    private var repository = App.networkComponent.nutritionCreateRepository()
    var nutritionCreate: NutritionCreate = NutritionCreate()

    var step = MutableLiveData(1)

    var nutritionCreationError = MutableLiveData<Throwable>()
    var nutritionCreationSuccess = MutableLiveData<Boolean>()
    var nutritionStartProgress = MutableLiveData<Boolean>()

    var categories = MutableLiveData<List<NutritionCategory>>()

    fun createProgram() {
        // A retry starts without the last attempt's result, so only this request's answer counts.
        nutritionCreationSuccess.value = null
        nutritionCreationError.value = null
        repository.createNutritionProgram(nutritionCreate,
            {
                nutritionCreationSuccess.value = true
                val user = App.prefs.user
                // The request value is stored one lower in user settings, for example 2 becomes 1.
                user?.settings?.sex = nutritionCreate.sex - 1
                user?.settings?.height = nutritionCreate.height
                user?.settings?.weight = nutritionCreate.weight
                // Assigning the modified user back to prefs is what writes the changed settings.
                App.prefs.user = user
            }, {
                nutritionCreationSuccess.value = false
                nutritionCreationError.value = it
            })
        // Set once the request is started, whatever its outcome; nothing here resets it to false.
        nutritionStartProgress.value = true
    }

    fun getNutritionCategories() {
        setProgress(true)
        repository.getNutritionCategories({
            setProgress(false)
            // Uses postValue while the other fields use value, so this update is applied on a
            // later main-thread pass.
            categories.postValue(it.toMutableList())
        },
            {
                setProgress(false)
                nutritionCreationError.value = it
            })
    }

    fun onTimeClick(position: Int) {
    }

    fun setStartTime(position: Int) {
        nutritionCreate.startTime = timeListMain[position].timeInSec
    }

    fun setTimePeriod(progress: Int) {
        // Slider position 0 gives 7200 seconds, 1 gives 9000, and any other value gives 10800.
        nutritionCreate.intervalBetweenReceptions = when(progress) {
            0 -> {
                2 * 60 * 60
            }
            1 -> {
                2 * 60 * 60 + 30 * 60
            }
            else -> {
                3 * 60 * 60
            }
        }

    }

    fun setStep(i: Int) {
        step.value = i
    }

    fun setNextStep() {
        // If step holds null, the value stays null.
        step.value = step.value?.plus(1)
    }

    fun setPreviousStep() {
        step.value = step.value?.minus(1)
    }

}
