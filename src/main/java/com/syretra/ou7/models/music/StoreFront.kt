/*
 * Wraps storefront entries; storeFront returns the first entry, or null when the list is null or
 * empty.
 */
package com.syretra.ou7.models.music

class StoreFront(val data: List<StoreFrontData>?) {
    val storeFront: StoreFrontData?
        get() {
            return if (data != null && data.isNotEmpty()) {
                data[0]
            } else {
                null
            }
        }
}
