/*
 * Screen that lists the ingredients to buy for a day, read from the starting intent. The title's
 * string resource id comes from extra_name, and the list comes from extra_list as
 * NutritionMealIngredientContainer JSON. A BaseAdapter draws the rows with
 * NutritionMealIngredientViewHolder, and closing plays a slide animation.
 */
package com.syretra.ou7.screen.nutrition.food_purchase

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.models.nutrition.NutritionMealIngredient
import com.syretra.ou7.models.nutrition.NutritionMealIngredientContainer
import com.syretra.ou7.screen.base.BaseActivity
import com.syretra.ou7.screen.base.BaseAdapter

class NutritionDayFoodPurchaseActivity : BaseActivity() {
    private var ingredients: List<NutritionMealIngredient>? = null
    private var title: TextView? = null
    private var close: ImageView? = null
    private var list: RecyclerView? = null

    private var baseAdapter: BaseAdapter<NutritionMealIngredient, NutritionMealIngredientViewHolder>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nutrition_food_purchase)
        title = findViewById(R.id.toolbar_title)
        // Without extra_name, the default resource R.string.empty_string is shown.
        title?.text = getString(intent.getIntExtra("extra_name", R.string.empty_string))
        close = findViewById(R.id.close)
        close?.setOnClickListener { finish() }

        // Each holder is built with portion 1, which getRealValue uses to produce the amount
        // shown.
        baseAdapter = BaseAdapter(R.layout.item_nutrition_meal_ingredient, { NutritionMealIngredientViewHolder(it, 1) })
        list = findViewById(R.id.list)
        list?.let {
            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            it.adapter = baseAdapter
        }
        ingredients = Gson().fromJson<NutritionMealIngredientContainer>(intent.getStringExtra("extra_list"), NutritionMealIngredientContainer::class.java).ingredient
        // A null ingredient list yields an empty adapter list; toMutableList gives the adapter its
        // own copy.
        baseAdapter?.itemList = ingredients?.toMutableList() ?: mutableListOf()
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so this exit animation replaces the default one.
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }
}
