/*
 * The current user's numeric position in a challenge, with title and text strings.
 */
package com.syretra.ou7.models.challenge

class CurrentUserPosition(var title: String, var text: String, var position: Int)
