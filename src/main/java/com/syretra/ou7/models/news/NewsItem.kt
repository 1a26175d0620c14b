/*
 * Gson model for a news article with its categories, body blocks and like state; getCreatedTime
 * turns its second-based timestamps into a display date.
 */
package com.syretra.ou7.models.news

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.syretra.ou7.utils.getLanguageCode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class NewsItem(
    var id: Int,
    var uri: String,
    var image:String,
    var active: Boolean,
    var name: String?,
    var source: String?,
    var description: String?,
    @SerializedName("created_at") var createdAt: Long,
    @SerializedName("published_at") var publishAt: Long?,
    var category: List<NewsCategory>?,
    var body: List<NewsBody>?,
    var likes: NewsLike?
) {

    /**
     * Month names come from the locale built from getLanguageCode, so one timestamp prints
     * differently per app language, in day, full month name, year order.
     */
    fun getCreatedTime(baseContext: Context): String {
        val fmt = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"))

        // timestamps are in seconds; the publish time wins over the creation time
        calendar.timeInMillis = (publishAt?.times(1000))?:(createdAt * 1000)

        return fmt.format(calendar.time)
    }


}
