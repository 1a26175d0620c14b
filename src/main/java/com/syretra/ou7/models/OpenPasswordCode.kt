/*
 * Three named options, off, password or biometric, with ordinals 0 to 2 in order.
 */
package com.syretra.ou7.models

enum class OpenPasswordCode {
    SWITCHED_OFF,
    PASSWORD,
    BIOMETRIC
}
