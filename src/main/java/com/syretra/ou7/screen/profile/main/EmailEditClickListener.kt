/*
 * Opens the email editor, first asking the user to confirm replacing the email when one is already
 * stored.
 */
package com.syretra.ou7.screen.profile.main

import android.view.View
import com.syretra.ou7.R
import com.syretra.ou7.screen.dialogs.alertDialog

class EmailEditClickListener(private val fragment: ProfileInfoFragment) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // A missing view model or user counts the same as an empty email, so either case skips the
        // confirmation and goes straight to editing.
        if (!fragment.viewModel?.user?.email.isNullOrEmpty()) {
            alertDialog(fragment.activity ?: return,
                fragment.getString(R.string.do_you_want_change_email), fragment.getString(R.string.yes),
                fragment.getString(R.string.no)
            ) {
                fragment.profileInterface?.onEmailEditClick()
            }
        } else {
            fragment.profileInterface?.onEmailEditClick()
        }
    }
}
