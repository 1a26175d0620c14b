/*
 * Throwable carrying a numeric message id; the string-only constructor sets the id to -1.
 */
package com.syretra.ou7.models

class UserWarningThrowable(var messageId: Int, message: String = "") : Throwable(message) {
    constructor(message: String): this(-1, message)
}
