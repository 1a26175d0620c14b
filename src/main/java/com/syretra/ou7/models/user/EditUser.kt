/*
 * Editable profile payload; the secondary constructor copies phone and names from a User and the
 * rest from its settings, leaving avatar null, and all fields null for a null user.
 */
package com.syretra.ou7.models.user

class EditUser(var phone: String? = null, var name: String? = null, var surname: String? = null, var sex: Int? = null,
               var height: Int? = null, var birthday: Long? = null, var activity: Int? = null, var weight: Int? = null,
               var avatar: String? = null) {

    constructor(user: User?) : this() {
        phone = user?.phone
        name = user?.name
        surname = user?.surname

        sex = user?.settings?.sex
        height = user?.settings?.height
        birthday = user?.settings?.birthday
        activity = user?.settings?.activity
        weight = user?.settings?.weight
    }
}
