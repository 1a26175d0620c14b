/*
 * One playlist entry with attributes, link, id, type and related tracks, all nullable.
 */
package com.syretra.ou7.models.music

class PlayListDataAppleMusic(
    val attributes: AttributesPlayListAppleMusic?,
    val href: String?,
    val id: String?,
    val relationships: RelationshipsAppleMusic?,
    val type: String?
)
