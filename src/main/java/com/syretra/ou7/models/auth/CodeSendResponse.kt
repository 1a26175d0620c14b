/*
 * Response model holding a single boolean code flag from the server.
 */
package com.syretra.ou7.models.auth

class CodeSendResponse(var code: Boolean)
