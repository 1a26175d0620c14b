/*
 * Joins entries as key:value with no separator, in map order. For example, {a=1, b=2} gives
 * "a:1b:2".
 */
package com.syretra.ou7.extension

fun <K, V> Map<K, V>.toKeyValueString(): String {
    return this.keys.map { k ->
        k to this[k]
    }.joinToString(separator = "") { it.first.toString() + ":" + it.second.toString() }
}
