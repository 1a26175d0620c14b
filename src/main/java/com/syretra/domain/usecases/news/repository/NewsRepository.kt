/*
 * Contract for fetching the news list as a single asynchronous RxJava result wrapped in the base
 * entity types.
 */
package com.syretra.domain.usecases.news.repository

import com.syretra.domain.entities.BaseEntity
import com.syretra.domain.entities.BaseListEntity
import com.syretra.domain.entities.news.NewsEntity

import io.reactivex.Single

interface NewsRepository {
    fun getNewsList(): Single<BaseEntity<BaseListEntity<NewsEntity>>>
}
