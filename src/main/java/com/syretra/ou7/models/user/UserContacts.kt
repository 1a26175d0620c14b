/*
 * Groups phone numbers under a type code, with an optional id.
 */
package com.syretra.ou7.models.user

class UserContacts(
    var phones: List<String>,
    var type: Int,
    var id: Int?
)
