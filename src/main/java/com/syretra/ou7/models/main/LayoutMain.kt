/*
 * Holds the data for a main layout: a nutrition program, an optional list of activity marathons,
 * training time history and the latest news items.
 */
package com.syretra.ou7.models.main

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.models.challenge.ActivityMarathon
import com.syretra.ou7.models.news.NewsItem
import com.syretra.ou7.models.nutrition.NutritionProgram
import com.syretra.ou7.models.training.HistoryTrainingsTimes

class LayoutMain(
    val nutrition: NutritionProgram,
    val tournament: List<ActivityMarathon>?,
    @SerializedName("training_spent_time") val training: HistoryTrainingsTimes,
    @SerializedName("latest_news") val latestNews: List<NewsItem>,
)
