/*
 * Wraps a playlist's standard description text, which stays null unless it is set.
 */
package com.syretra.ou7.models.music

class DescriptionPlayListAppleMusic(var standard: String? = null)
