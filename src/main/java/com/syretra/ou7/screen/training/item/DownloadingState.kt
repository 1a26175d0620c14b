/*
 * Three stages that decide which download or start controls are visible.
 */
package com.syretra.ou7.screen.training.item

enum class DownloadingState {
    NEED_LOADING, IN_PROCESS, IS_LOADED
}
