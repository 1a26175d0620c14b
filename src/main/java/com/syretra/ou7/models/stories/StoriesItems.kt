/*
 * Holds three Int values for one stories entry: image, title and subtitle.
 */
package com.syretra.ou7.models.stories

data class StoriesItems(
    var image: Int,
    var title: Int,
    var subtitle: Int
)
