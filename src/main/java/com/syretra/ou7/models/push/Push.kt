/*
 * Holds one push notification's fields, which are filled either directly or from a string-keyed
 * map by the secondary constructor.
 */
package com.syretra.ou7.models.push

class Push(var title: String?, var body: String?, var type: String?, var banner: String?,
           var bannerText: String?, var link: String?, var id: Int?, var badge: Int?, var image: String?) {
    constructor(data: MutableMap<String, String>) : this(
            data["title"],
            data["body"],
            data["type"],
            data["banner"],
            data["banner_text"],
            data["link"],
            data["id"]?.toInt(),
            data["badge"]?.toInt(),
            data["image"]
    )
}
