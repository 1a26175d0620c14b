/*
 * Wraps a single contact name in a data class, so contacts compare by name.
 */
package com.syretra.ou7.models.user

data class UserContact(
    var name: String,
)
