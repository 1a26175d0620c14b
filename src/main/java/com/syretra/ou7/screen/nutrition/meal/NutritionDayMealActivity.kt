/*
 * Shows one meal passed in as JSON and lets the user change its portion count and like it. The
 * meal goes to the view model, whose meal LiveData drives the adapter and header. Its portion
 * LiveData rescales each nutrition value from an unscaled copy parsed from the same JSON. A
 * kilocalorie row is appended once to both lists so their indexes stay aligned. Like taps report a
 * result to the caller and forward the request to the view model.
 */
package com.syretra.ou7.screen.nutrition.meal

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.nutrition.Meal
import com.syretra.ou7.models.nutrition.MealData
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.nutrition.meal.android.NutritionDayMealAdapter
import com.syretra.ou7.screen.nutrition.meal.android.OnDayMealLikeClickListener
import com.syretra.ou7.screen.nutrition.meal.android.OnMealPortionClickListener
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection
import com.syretra.ou7.utils.addImageToView

class NutritionDayMealActivity : BaseActivityWithViewModel<NutritionDayMealViewModel>(),
    OnDayMealLikeClickListener, OnMealPortionClickListener {

    private var rootAdapter: NutritionDayMealAdapter? = null
    /**
     * Unscaled nutrition values, parsed separately from the displayed meal, so scaling by portion
     * starts from the original numbers instead of compounding.
     */
    private var realNutritionalValue: MutableList<MealData>? = null
    /**
     * Keeps the kilocalorie row from being appended again when the meal LiveData re-emits, for
     * example after a like.
     */
    private var kcalRowAdded: Boolean = false

    override lateinit var viewModel: NutritionDayMealViewModel

    private var back: ImageView? = null
    private var bgImage: ImageView? = null
    private var type: TextView? = null
    private var kcall: TextView? = null
    private var rootList: RecyclerView? = null
    private var name: TextView? = null
    private var time: TextView? = null

    /**
     * addPortion and removePortion keep the portion count within minPortion..maxPortion.
     */
    private var maxPortion: Int = 10
    private var minPortion: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        // Observers are registered before setMeal is called. Because setMeal posts its value, the
        // meal observer runs after realNutritionalValue is filled below.
        viewModel = ViewModelProvider(this).get(NutritionDayMealViewModel::class.java).apply {
            mael.observe(this@NutritionDayMealActivity, Observer {
                // The kcal row goes at the end of both lists so that index i in the displayed list
                // matches index i in the unscaled copy.
                if (!kcalRowAdded) {
                    (it.nutritionalValue as? MutableList<MealData>)?.add(getKcalObject(it))
                    realNutritionalValue?.add(getKcalObject(it))
                    kcalRowAdded = true
                }
                rootAdapter?.meal = it
                displayMealInfo(it)
            })
            portion.observe(this@NutritionDayMealActivity, Observer { portion ->
                rootAdapter?.portion = portion
                rootAdapter?.meal?.let { meal ->
                    // Scale each value from the unmodified copy by the portion count
                    meal.nutritionalValue?.forEachIndexed { i, nutritionalItem ->
                        val originalCopyNutritionItem = realNutritionalValue?.get(i)
                        val originalValue = originalCopyNutritionItem?.dataNumeric ?: 0f
                        // Rounds to two decimals, and the comma replace lets toFloat parse locales
                        // that format with a decimal comma. For example, an original 12.5 at
                        // portion 3 gives "37.50", then 37.5.
                        nutritionalItem.dataNumeric = String.format("%.2f", originalValue * portion).replace(",", ".").toFloat()
                    }
                    rootAdapter?.meal = meal
                    displayMealInfo(meal)
                }
            })
        }

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_nutrition_meal)

        back = findViewById(R.id.back)
        back?.setOnClickListener {
            finish()
        }
        bgImage = findViewById(R.id.logo)
        type = findViewById(R.id.toolbar_title)
        name = findViewById(R.id.name)
        kcall = findViewById(R.id.kcall)
        time = findViewById(R.id.time)
        rootList = findViewById(R.id.root)
        rootAdapter = NutritionDayMealAdapter(this, this)

        rootList = findViewById(R.id.root)

        // Turning off change animations stops rows that are rebound on each portion change from
        // being cross-faded.
        rootList?.itemAnimator?.let {
            if (it is SimpleItemAnimator) {
                it.supportsChangeAnimations = false
            }
        }

        rootList?.apply {
            layoutManager = LinearLayoutManager(this@NutritionDayMealActivity, RecyclerView.VERTICAL, false)
            adapter = rootAdapter
            enforceSingleScrollDirection()
        }


        // Parsed separately from the meal below to keep an independent, unscaled copy of the
        // nutrition list.
        val nutrition = Gson().fromJson<Meal>(
            intent.getStringExtra("extra_meal"),
            Meal::class.java
        )
        realNutritionalValue = nutrition.nutritionalValue?.toMutableList()

        val meal = Gson().fromJson<Meal>(intent.getStringExtra("extra_meal"), Meal::class.java)
        viewModel.setMeal(meal)
    }

    private fun displayMealInfo(meal: Meal) {
        type?.text = meal.type
        name?.text = meal.name
        // Kilocalories are multiplied by the portion, with null treated as 1. For example, portion
        // 2 and 250 kcal give "500" followed by the unit text.
        kcall?.text = "%s %s".format((viewModel.portion.value ?: 1) * meal.kcal.value, meal.kcal.typeText)
        time?.text = meal.getTime()
        bgImage?.let { addImageToView(meal.logo, it) }
    }

    override fun onLikeClick(like: Boolean) {
        // Echoes back the position received in the starting intent, or -1 if there is none, so the
        // caller can identify the liked item.
        setResult(23459, intent.putExtra(App.const.EXTRA_POSITION, intent.getIntExtra(App.const.EXTRA_POSITION, -1)))
        viewModel.onLikeClick(like)
    }

    /** Portion click listener actions **/
    override fun addPortion() {
        // A null portion counts as 1, and increments stop at maxPortion.
        if (viewModel.portion.value ?: 1 < maxPortion) {
            viewModel.portion.value = (viewModel.portion.value ?: 1) + 1
        }
    }

    override fun removePortion() {
        // A null portion counts as 1, and decrements stop at minPortion.
        if (viewModel.portion.value ?: 1 > minPortion) {
            viewModel.portion.value = (viewModel.portion.value ?: 1) - 1
        }
    }

    /**
     * Builds the extra kilocalorie row from the meal's kcal label, display string and numeric
     * value.
     */
    private fun getKcalObject(meal: Meal): MealData =
        MealData(
            getString(R.string.kcal),
            meal.kcal.stringForShow,
            meal.kcal.value.toFloat(),
            5
        )


}
