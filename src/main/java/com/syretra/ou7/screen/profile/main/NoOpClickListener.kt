/*
 * Provides one shared click listener that ignores every click.
 */
package com.syretra.ou7.screen.profile.main

import android.view.View

class NoOpClickListener {
    companion object : View.OnClickListener{
        override fun onClick(p0: View?) {
        }
    }

}
