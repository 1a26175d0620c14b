/*
 * Groups marathon items into two lists, active and invited.
 */
package com.syretra.ou7.models.marathon

data class Marathon(var active:List<MarathonItems>, var invited:List<MarathonItems>)
