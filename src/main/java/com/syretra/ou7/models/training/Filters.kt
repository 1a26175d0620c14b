/*
 * Holds optional type and level filter lists, and copy builds a new holder from them.
 */
package com.syretra.ou7.models.training

class Filters(var types: List<FilterItem>?, var levels: List<FilterItem>?) {
    /**
     * Each list goes through copyOf, and a null list stays null.
     */
    fun copy(): Filters {
        return Filters(
            types?.copyOf(),
            levels?.copyOf()
        )
    }
}
