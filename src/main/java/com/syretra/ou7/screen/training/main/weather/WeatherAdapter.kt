/*
 * Adapter for the weather strip: items with no id render as a clickable title row, and all other
 * items render as value rows. The view type it returns is the layout resource itself, which
 * onCreateViewHolder inflates directly and also uses to choose the holder.
 */
package com.syretra.ou7.screen.training.main.weather

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.WeatherItem
import com.syretra.ou7.screen.base.BaseRecyclerAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class WeatherAdapter(
    var onClickListener: OnItemClickListener,
) : BaseRecyclerAdapter<WeatherItem, BaseViewHolder<WeatherItem>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<WeatherItem> {
        // Only title rows get a click listener, so value rows never report taps.
        if(viewType == R.layout.item_weather_title){
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            val viewHolder = WeatherTitleViewHolder(view)
            view.setOnClickListener {
                // The position is read at click time and checked because the holder may be
                // detached or its item removed, and in that case it reports NO_POSITION.
                if (viewHolder.adapterPosition != RecyclerView.NO_POSITION) {
                    onClickListener.onClick(viewHolder.adapterPosition)
                }
            }
            return viewHolder
        }else {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return WeatherViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<WeatherItem>, position: Int) {
        holder.bind(itemList[position],position)
    }

    override fun getItemViewType(position: Int): Int {
        // For example, an item with id 1 becomes item_weather, and one with a null id becomes
        // item_weather_title.
        if(itemList[position].id==null){
            return R.layout.item_weather_title
        }else {
            return R.layout.item_weather
        }
    }
}
