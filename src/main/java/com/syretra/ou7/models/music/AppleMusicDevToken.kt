/*
 * Pairs a token string with an Apple Music id; both fields are mutable.
 */
package com.syretra.ou7.models.music

class AppleMusicDevToken(var token: String, var appleMusicId: String)
