/*
 * Event object that carries a single NewsItem as its payload.
 */
package com.syretra.ou7.models

import com.syretra.ou7.models.news.NewsItem

class NewsEvent(var news: NewsItem)
