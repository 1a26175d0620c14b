/*
 * Binds the ingredients block of a meal: a portion counter with add and remove buttons and a
 * vertical list of NutritionMealIngredient rows. Button taps only forward to
 * OnMealPortionClickListener, so the counter text changes only when the caller binds again with a
 * new portionCount. Each bind replaces the adapter with one whose rows are built from the current
 * portionCount, then gives it the list and attaches it. An empty list hides both the list and its
 * title, while the portion controls stay visible.
 */
package com.syretra.ou7.screen.nutrition.meal.android

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syretra.ou7.R
import com.syretra.ou7.models.nutrition.NutritionMealIngredient
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.nutrition.food_purchase.NutritionMealIngredientViewHolder

class MealIngredientsListViewHolder(itemView: View): BaseViewHolder<List<*>>(itemView){
    private var title: TextView? = null
    private var list: RecyclerView? = null
    private var add: ImageView? = null
    private var portion: TextView? = null
    private var remove: ImageView? = null
    /**
     * Built with a portion count of 1, but bind replaces it before it is attached to the list.
     */
    private var dataAdapter: BaseAdapter<NutritionMealIngredient, NutritionMealIngredientViewHolder> = BaseAdapter(
        R.layout.item_nutrition_meal_ingredient,
        { NutritionMealIngredientViewHolder(it, 1) }
    )

    fun bind(portionCount: Int, listData: List<NutritionMealIngredient>, listener: OnMealPortionClickListener) {
        title = itemView.findViewById(R.id.data)
        title?.text = itemView.resources.getString(R.string.required_ingredients)

        list = itemView.findViewById(R.id.list_data)
        list?.visibility = if (listData.isEmpty()) View.GONE else View.VISIBLE
        title?.visibility = if (listData.isEmpty()) View.GONE else View.VISIBLE

        (list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        add = itemView.findViewById(R.id.add)
        add?.setOnClickListener {
            listener.addPortion()
        }

        portion = itemView.findViewById(R.id.portion)
        portion?.text = portionCount.toString()

        // A new adapter per bind carries portionCount into every row; if the count moves from 2 to
        // 3, all rows are rebuilt with 3.
        dataAdapter = BaseAdapter(
            R.layout.item_nutrition_meal_ingredient,
            { NutritionMealIngredientViewHolder(it, portionCount) }
        )

        remove = itemView.findViewById(R.id.remove)
        remove?.setOnClickListener {
            listener.removePortion()
        }

        dataAdapter.itemList = listData

        list?.let { recycler ->
            recycler.layoutManager = LinearLayoutManager(itemView.context)
            recycler.adapter = dataAdapter
            recycler.isNestedScrollingEnabled = false
            recycler.setHasFixedSize(true)
        }
    }
}
