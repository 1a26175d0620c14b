/*
 * Data class for one selectable filter entry; isChecked is nullable and defaults to false.
 */
package com.syretra.ou7.models.training

data class FilterItem(
    var id: Int,
    var name : String,
    var isChecked: Boolean? = false
)
