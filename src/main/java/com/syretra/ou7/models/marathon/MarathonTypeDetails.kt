/*
 * Holds one mutable integer value in its data field.
 */
package com.syretra.ou7.models.marathon

data class MarathonTypeDetails(var data:Int)
