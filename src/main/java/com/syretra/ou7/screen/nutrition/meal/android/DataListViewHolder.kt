/*
 * Binds a header row that shows a formatted date above a horizontal list of MealData entries. The
 * date and formatter are fixed when the holder is constructed. The one BaseAdapter built in init
 * is reused on every bind and receives each new list in place. bind looks up its views each time,
 * then attaches a horizontal LinearLayoutManager and that adapter to the nested RecyclerView.
 */
package com.syretra.ou7.screen.nutrition.meal.android

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.nutrition.MealData
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DataListViewHolder(itemView: View): BaseViewHolder<List<*>>(itemView){
    private val today: Date
    private val formatter: SimpleDateFormat
    private var dateText: TextView? = null
    private var list: RecyclerView? = null
    private var dataAdapter: BaseAdapter<MealData, MealDataViewHolder>? = null

    init {
        // The calendar uses the GMT+5 zone and is read only once here, so the shown date stays the
        // construction-time date however late bind runs.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps()))

        today = calendar.time

        // The month is written out in full, in the language returned by getLanguageCode.
        formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))

        dataAdapter = BaseAdapter(
            R.layout.item_nutrition_meal_data,
            { MealDataViewHolder(it) }
        )
    }

    fun bind(listData: List<MealData>) {
        dateText = itemView.findViewById(R.id.data)
        dateText?.text = formatter.format(today)

        list = itemView.findViewById(R.id.list)

        // Assigning itemList on the shared adapter replaces its rows, while a fresh layout manager
        // is created on every bind.
        dataAdapter?.itemList = listData

        list?.let { recycler ->
            recycler.layoutManager = LinearLayoutManager(
                itemView.context,
                RecyclerView.HORIZONTAL,
                false
            )
            recycler.adapter = dataAdapter
            recycler.isNestedScrollingEnabled = false
            recycler.setHasFixedSize(true)
            list?.scrollToPosition(7)
        }
    }
}
