/*
 * Named link with an image string that Gson reads from the img key.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName

class MarathonLinks(var name: String,
                    var link: String,
                    @SerializedName("img")
                    var image: String)
