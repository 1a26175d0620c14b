/*
 * Carries exactly one non-null NewsItem, held in the field news.
 */
package com.syretra.ou7.models.push

import com.syretra.ou7.models.news.NewsItem

data class UserNewsPush(var news: NewsItem)
