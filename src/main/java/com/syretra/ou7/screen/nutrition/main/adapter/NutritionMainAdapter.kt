/*
 * Drives a fixed four-row screen in which each row is its own view type: the day strip, the
 * program card, the meal list and the food purchase button. Callers assign listDays,
 * nutritionProgram and listMeal. Each setter stores the value and notifies only the rows that
 * display it, and onBindViewHolder then passes the matching data to the holder at that position.
 * The three listeners and the width go unchanged to the holders that need them.
 */
package com.syretra.ou7.screen.nutrition.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syretra.ou7.R
import com.syretra.ou7.models.nutrition.Meal
import com.syretra.ou7.models.nutrition.NutritionDay
import com.syretra.ou7.models.nutrition.NutritionProgramDataUI
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.nutrition.main.adapter.listeners.OnDayClickListener
import com.syretra.ou7.screen.nutrition.main.adapter.listeners.OnDayFoodPurchaseClickListener
import com.syretra.ou7.screen.nutrition.main.adapter.listeners.OnMealClickListener

class NutritionMainAdapter(
    private var onDayClickListener: OnDayClickListener,
    private var onMealClickListener: OnMealClickListener,
    private var onDayFoodPurchaseClickListener: OnDayFoodPurchaseClickListener,
    private val width: Int
) : RecyclerView.Adapter<BaseViewHolder<List<Any>>>() {

    /**
     * Only row 1 shows the program, so only that row is rebound.
     */
    var nutritionProgram: NutritionProgramDataUI? = null
        set(value) {
            field = value
            notifyItemChanged(1)
        }

    var listDays: List<NutritionDay> = ArrayList()
        set(value) {
            field = value
            // This rebinds all four rows, even though only row 0 reads listDays.
            notifyDataSetChanged()
        }

    var listMeal : List<Meal> = ArrayList()
        set(value) {
            field = value

            // meal list and purchase button both depend on the meals
            notifyItemChanged(2)
            notifyItemChanged(3)
        }

    // Each position has its own view type: 0 days, 1 program, 2 meals, 3 purchase button
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<List<Any>> = when (viewType) {
        // The width goes only to the day strip holder, together with the day click listener.
        0 -> DayListViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_horizontal_list_with_title,
                parent,
                false
            ),
            width,
            onDayClickListener
        )
        1 -> NutritionProgramViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_nutrition_program_data,
                parent,
                false
            )
        )

        2 -> MealListViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_list,
                parent,
                false
            ),
            onMealClickListener
        )

        3 -> DayFoodPurchaseButtonViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_nutrition_button,
                parent,
                false
            ),
            onDayFoodPurchaseClickListener
        )


        else -> MealListViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_activity_step_list,
                parent,
                false
            ),
            onMealClickListener
        )
    }


    /**
     * The safe casts skip the bind without error if a holder of another type ever lands at a
     * position. This depends on getItemViewType returning the position.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<List<Any>>, position: Int) {
        when (position) {
            0 -> {
                (holder as? DayListViewHolder)?.bind(listDays)
            }

            1 -> {
                (holder as? NutritionProgramViewHolder)?.bind(
                    nutritionProgram
                )
            }

            2 -> {
                (holder as? MealListViewHolder)?.bind(
                    listMeal
                )
            }

            // The purchase button gets the same meal list as row 2, which is why the listMeal
            // setter refreshes both rows.
            3 -> {
                (holder as? DayFoodPurchaseButtonViewHolder)?.bind(
                    listMeal
                )
            }

        }
    }


    /**
     * The row count stays at 4 whatever the data, so empty lists or a null program still produce
     * every row.
     */
    override fun getItemCount(): Int = 4

    override fun getItemViewType(position: Int): Int = position
}
