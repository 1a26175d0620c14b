/*
 * Pairs an integer index with a data string.
 */
package com.syretra.ou7.models.activity

class UserActivityDataIndex(
    var index: Int,
    var data: String,
)
