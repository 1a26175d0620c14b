/*
 * Holds a title, a text and an integer position for the current user.
 */
package com.syretra.ou7.models.marathon

data class CurrentUserPosition(var title:String, var text:String, var position:Int)
