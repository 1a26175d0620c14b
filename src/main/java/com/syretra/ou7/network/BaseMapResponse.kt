/*
 * Gson model of one page of map data, with current_page and last_page positions.
 */
package com.syretra.ou7.network

import com.google.gson.annotations.SerializedName

class BaseMapResponse<K, V>(
    var data: Map<K, V>? = null,
    @SerializedName("current_page")
    var currentPage: Int,
    @SerializedName("last_page")
    var lastPage: Int
)
