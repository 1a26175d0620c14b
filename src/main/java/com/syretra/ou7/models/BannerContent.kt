/*
 * Holds the nullable title, body, image and url that Banner carries as its content.
 */
package com.syretra.ou7.models

data class BannerContent(
    var title: String?,
    var body: String?,
    var image: String?,
    var url: String?,
)
