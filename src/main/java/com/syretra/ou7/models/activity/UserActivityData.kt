/*
 * Holds a preformatted data string alongside Int image and name values.
 */
package com.syretra.ou7.models.activity

class UserActivityData(
    var image: Int,
    var data: String,
    var name: Int
)
