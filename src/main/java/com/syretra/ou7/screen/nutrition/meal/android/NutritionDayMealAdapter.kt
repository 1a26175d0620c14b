package com.syretra.ou7.screen.nutrition.meal.android

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syretra.ou7.R
import com.syretra.ou7.models.nutrition.Meal
import com.syretra.ou7.models.nutrition.MealData
import com.syretra.ou7.screen.base.BaseViewHolder

/**
 * Adapter for displaying a collection of lists in the meal screen.
 *
 * @property onDayMealLikeClickListener Listener for handling meal like button click events.
 * @property onMealPortionClickListener Listener for handling meal portion click events.
 */
class NutritionDayMealAdapter(
    private val onDayMealLikeClickListener: OnDayMealLikeClickListener,
    private val onMealPortionClickListener: OnMealPortionClickListener
) : RecyclerView.Adapter<BaseViewHolder<List<*>>>() {

    // Property to track the portion of the meal
    var portion: Int? = null
        set(value) {
            // Only the ingredients section at position 1 reads portion, so only that row is
            // rebound.
            field = value
            notifyItemChanged(1) // Notify changes in the second item
        }

    // Property to store the meal data
    var meal: Meal? = null
        set(value) {
            // Every section reads from the meal, so all four rows must be rebound.
            field = value
            notifyDataSetChanged() // Notify all data set changes
        }

    /**
     * The view type equals the adapter position, so 0..3 select the fixed sections and the else
     * branch serves position 3, the like button.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<List<*>> {
        return when (viewType) {
            0 -> {
                // Inflate layout for data list view holder
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_activity_step_list, parent, false)
                DataListViewHolder(view)
            }
            1 -> {
                // Inflate layout for meal ingredients list view holder
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_nutrition_ingredients_list, parent, false)
                MealIngredientsListViewHolder(view)
            }
            2 -> {
                // Inflate layout for meal recipe list view holder
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_title_text, parent, false)
                MealRecipeListViewHolder(view)
            }
            else -> {
                // Inflate layout for like button view holder
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_like_button, parent, false)
                LikeButtonViewHolder(view, onDayMealLikeClickListener)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<List<*>>, position: Int) {
        // This branches on position, not holder type. The safe casts make a mismatched holder skip
        // binding silently rather than crash.
        when(position){
            0 -> {
                // Bind data for nutritional values
                val list = meal?.nutritionalValue?.toMutableList() ?: mutableListOf<MealData>()
                (holder as? DataListViewHolder)?.bind(list)
            }

            // A null portion is shown as 1. A null meal gives an empty ingredient list.
            1 -> {
                // Bind data for meal ingredients list
                (holder as? MealIngredientsListViewHolder)?.bind(
                    portion ?: 1,
                    meal?.ingredients?.toMutableList() ?: mutableListOf(),
                    onMealPortionClickListener
                )
            }

            2 -> {
                // Bind data for meal recipe list
                (holder as? MealRecipeListViewHolder)?.bind(
                    meal?.recipe
                )
            }

            3 -> {
                // Bind data for like button view holder
                (holder as? LikeButtonViewHolder)?.bind(
                    meal?.liked?: false
                )
            }
        }
    }

    // Fixed sections: nutritional values, ingredients, recipe, like button
    override fun getItemCount(): Int = 4

    /**
     * Moving a section means changing onCreateViewHolder and onBindViewHolder together, because
     * both rely on this one-to-one mapping.
     */
    override fun getItemViewType(position: Int): Int {
        return position // Each position has its own view type
    }
}
