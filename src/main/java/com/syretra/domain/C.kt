package com.syretra.domain

/**
 * Keys and values of intent extras, push data and deep-link query parameters (App.const).
 * The strings must match what the readers use as literals.
 */
object C {
    // push data keys and push types (LaunchActivityUtils)
    const val id = "id"
    const val type = "type"
    const val banner = "banner"
    const val bannerText = "banner_text"
    const val link = "link"
    const val nutrition = "nutrition"
    const val news = "news"
    const val tournament = "tournament"
    const val marathon = "marathon"

    // intent extras
    const val NAVIGATION_TYPE_PUSH = "navigation_type_push"
    const val TYPE = "type"
    const val EXTRA_TYPE = "extra_type"
    const val EXTRA_ID = "extra_id"
    const val EXTRA_POSITION = "extra_position"
    const val EXTRA_MARATHON_ID = "extra_marathon_id"
    const val extraId = "extra_id"
    const val extraType = "extra_type"
    const val extraTitle = "extra_title"
    const val extraText = "extra_text"
    const val extraCategoryId = "extra_category_id"
    const val NEWS = "news"
    const val MARATHON = "marathon"
    const val NUTRITION = "nutrition"

    // deep-link query parameters
    const val NEWS_ID = "news_id"
    const val CHALLENGE_ID = "marathon_id"
    const val TOURNAMENT_ID = "tournament_id"
}
