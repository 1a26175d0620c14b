/*
 * Asks the view model to check for news each time an activity is created, after the parent
 * onCreate has run.
 */
package com.syretra.ou7.screen.base

import android.os.Bundle

abstract class BaseActivityWithBannerViewModel<T : BaseViewModel> : BaseActivityWithViewModel<T>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.checkForNews()
    }
}
