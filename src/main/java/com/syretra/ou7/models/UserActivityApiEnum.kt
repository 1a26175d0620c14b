/*
 * Lists Google Fit and Samsung Health, plus an EMPTY value.
 */
package com.syretra.ou7.models

enum class UserActivityApiEnum {
    GOOGLE_FIT,
    SAMSUNG_HEALTH,
    EMPTY
}
