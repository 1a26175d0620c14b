/*
 * Builds a new mutable list holding each FilterItem's copy() result, in order.
 */
package com.syretra.ou7.models.training

fun List<FilterItem>.copyOf(): List<FilterItem> {
    val result = mutableListOf<FilterItem>()
    result.addAll(this.map { it.copy() })
    return result
}
