/*
 * Generic response wrapper that pairs a success flag with a typed data payload.
 */
package com.syretra.ou7.models

class BannerBaseResponse<T>(
    var success: Boolean,
    var data: T

)
