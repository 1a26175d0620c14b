/*
 * After the user confirms, switches the app to English: it saves the choice in preferences, ticks
 * only the English checkbox, updates the locale and restarts the app.
 */
package com.syretra.ou7.screen.profile.main

import android.view.View
import com.syretra.domain.models.Language
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.dialogs.alertDialog

class EnLanguageClickListener(private val fragment: ProfileInfoFragment) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // Nothing changes unless the save button is chosen, and if the fragment has no activity
        // the click is ignored.
        alertDialog(fragment.activity ?: return, fragment.getString(R.string.save_language_changes), fragment.getString(R.string.save)) {
            App.prefs.language = Language.EN
            fragment.ruCheckbox?.isChecked = false
            fragment.uzCheckbox?.isChecked = false
            fragment.engCheckbox?.isChecked = true
            fragment.viewModel?.changeLocale()
            fragment.restartApp()
        }
    }
}
