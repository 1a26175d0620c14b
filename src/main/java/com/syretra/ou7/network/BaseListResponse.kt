/*
 * Gson model of one page of list data, with current_page and last_page positions.
 */
package com.syretra.ou7.network

import com.google.gson.annotations.SerializedName

class BaseListResponse<T>(
    var data: List<T>? = null,
    @SerializedName("current_page")
    var currentPage: Int,
    @SerializedName("last_page")
    var lastPage: Int
)
