/*
 * Describes an achievement by its id, with optional image, name, description and file fields.
 */
package com.syretra.ou7.models.user

class UserProfileAchievement (
    val id: Int,
    val image: String?,
    val name: String?,
    val description: String?,
    val file: String?
) {

    /**
     * Builds an entry holding only a name, with id -1 and every other field null.
     */
    constructor(name: String): this (
        -1,
        null,
        name,
        null,
        null
    )

}
