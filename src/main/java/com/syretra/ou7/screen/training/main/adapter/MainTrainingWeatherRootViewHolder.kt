/*
 * Binds a header row that shows today's date above a horizontal list of weather items. Each bind
 * rebuilds the inner WeatherAdapter. Any tap that the inner list reports from a title row goes to
 * OnWeatherClickListener.onAskForPermissionClick, whatever its position.
 */
package com.syretra.ou7.screen.training.main.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.WeatherItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.training.main.weather.WeatherAdapter
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MainTrainingWeatherRootViewHolder(itemView: View, val onWeatherClick: OnWeatherClickListener) :
    BaseViewHolder<List<*>>(itemView) {
    private var dateText: TextView? = null
    private var list: RecyclerView? = null
    private var adapterWeather: WeatherAdapter? = null
    /**
     * This is only a starting value. bind replaces it with the current time, so the header shows
     * when the row was last bound, not when the holder was created.
     */
    private var today: Date = Calendar.getInstance(
        TimeZone.getTimeZone("GMT+5"),
        Locale(getLanguageCode(), getLanguageCodeAllCaps())
    ).time
    private val formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))

    /**
     * Each call creates a new adapter holding listData and attaches it, so the inner list is
     * replaced rather than updated in place.
     */
    fun bind(listData: List<WeatherItem>) {
        dateText = itemView.findViewById(R.id.data)
        today = Calendar.getInstance(
            TimeZone.getTimeZone("GMT+5"),
            Locale(getLanguageCode(), getLanguageCodeAllCaps())
        ).time
        dateText?.text = formatter.format(today)
        // The position is ignored, so any reported click becomes a permission request.
        adapterWeather = WeatherAdapter(object : OnItemClickListener {
            override fun onClick(position: Int) {
                onWeatherClick.onAskForPermissionClick()
            }
        })
        adapterWeather?.itemList = listData
        list = itemView.findViewById(R.id.list_data)
        list?.apply {
            layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL,false
            )
            adapter = adapterWeather
            // With nested scrolling off, this horizontal list stays out of the parent's scrolling.
            // With a fixed size, it does not re-measure itself when its items change.
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }
    }
}
