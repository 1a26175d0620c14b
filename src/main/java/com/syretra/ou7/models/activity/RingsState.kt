/*
 * Three display states: settings visible, loading, or rings shown.
 */
package com.syretra.ou7.models.activity

enum class RingsState {
    SETTINGS_VISIBLE,
    LOADING,
    SHOW_RINGS
}
