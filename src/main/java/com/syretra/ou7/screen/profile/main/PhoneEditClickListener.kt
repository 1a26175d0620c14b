/*
 * Starts phone editing, first asking the user to confirm a change when a phone number is already
 * stored; a missing or empty number skips the dialog.
 */
package com.syretra.ou7.screen.profile.main

import android.view.View
import com.syretra.ou7.R
import com.syretra.ou7.screen.dialogs.alertDialog

class PhoneEditClickListener(private val fragment: ProfileInfoFragment) : View.OnClickListener {
    override fun onClick(p0: View?) {
        if (!fragment.viewModel?.user?.phone.isNullOrEmpty()) {
            alertDialog(fragment.activity ?: return,
                fragment.getString(R.string.do_you_want_change_phone), fragment.getString(R.string.yes),
                fragment.getString(R.string.no)
            ) {
                // This calls the fragment directly, while the email listener goes through
                // profileInterface.
                fragment.onPhoneEditClick()
            }
        } else {
            fragment.onPhoneEditClick()
        }
    }
}
