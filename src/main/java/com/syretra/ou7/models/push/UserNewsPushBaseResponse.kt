/*
 * Wraps one NewsItem value in a single data field.
 */
package com.syretra.ou7.models.push

import com.syretra.ou7.models.news.NewsItem

class UserNewsPushBaseResponse(var data: NewsItem)
