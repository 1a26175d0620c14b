/*
 * Gson model of one error entry, with a two-part code, layout, text, and optional extra data and
 * path.
 */
package com.syretra.ou7.models.error

import com.google.gson.JsonObject
import java.util.Date

class ErrorLog(
        var code: ErrorLogCode,
        var layout: String,
        var text: String,
        var extra: JsonObject?,
        var time: Long,
        var path: String?
) {
    constructor(codeApp: Int, codeResponse: Int, layout: String, text: String, extra: JsonObject, path: String) :
            this(ErrorLogCode(codeApp, codeResponse), layout, text, extra, Date().time / 1000, path)

    /**
     * Stamps the current time in whole seconds, so 1700000000123 ms becomes 1700000000; the
     * response code is 0, and extra and path stay null.
     */
    constructor(codeApp: Int, layout: String, text: String) :
            this(ErrorLogCode(codeApp, 0), layout, text, null, Date().time / 1000, null)
}
