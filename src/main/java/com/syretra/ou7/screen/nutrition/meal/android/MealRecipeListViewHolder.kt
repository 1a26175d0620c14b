/*
 * Binds the cooking method section: a title, a divider and a RecyclerView of step strings, each
 * numbered by MealReceiptViewHolder. A null or empty list hides all three views together. The
 * adapter is created once with the holder and reused, and only the list contents change between
 * binds.
 */
package com.syretra.ou7.screen.nutrition.meal.android

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder

class MealRecipeListViewHolder(itemView: View): BaseViewHolder<List<*>>(itemView){
    private var title: TextView? = null
    private var list: RecyclerView? = null
    private var divider: View? = null
    private var dataAdapter: BaseAdapter<String, MealReceiptViewHolder> = BaseAdapter(
        R.layout.item_nutrition_receipt,
        { MealReceiptViewHolder(it) }
    )

    fun bind(listData: List<String>?) {
        title = itemView.findViewById(R.id.title)
        title?.text = itemView.resources.getString(R.string.cooking_method)

        list = itemView.findViewById(R.id.recycler)
        divider = itemView.findViewById(R.id.divider)

        list?.visibility = if (listData.isNullOrEmpty()) View.GONE else View.VISIBLE
        title?.visibility = if (listData.isNullOrEmpty()) View.GONE else View.VISIBLE
        divider?.visibility = if (listData.isNullOrEmpty()) View.GONE else View.VISIBLE

        (list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // On null the adapter keeps the steps an earlier bind gave it, though the list is hidden;
        // toMutableList gives the adapter its own copy.
        listData?.let {
            dataAdapter.itemList = it.toMutableList()
        }

        list?.let { recycler ->
            recycler.adapter = dataAdapter
            recycler.isNestedScrollingEnabled = false
            recycler.setHasFixedSize(true)
        }
    }
}
