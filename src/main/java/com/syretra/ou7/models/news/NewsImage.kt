/*
 * Holds an image's non-null path and its integer width and height, all of them mutable.
 */
package com.syretra.ou7.models.news

data class NewsImage(
    var path: String,
    var width: Int,
    var height: Int
)
