/*
 * Asks the user to confirm leaving the account and, only on yes, tells the view model to log out.
 */
package com.syretra.ou7.screen.profile.main

import android.view.View
import android.widget.Button
import com.syretra.ou7.R
import com.syretra.ou7.screen.dialogs.alertDialog

class LogoutClickListener(
    private val button: Button,
    private val fragment: ProfileInfoFragment
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // The texts come from the button's resources, but the dialog needs the fragment's
        // activity, and without one the click does nothing.
        alertDialog(fragment.activity ?: return,
            button.resources.getString(R.string.do_you_want_exit), button.resources.getString(R.string.yes),
            button.resources.getString(R.string.no)
        ) {
            fragment.viewModel?.userLogOut()
        }
    }
}
