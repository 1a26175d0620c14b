/*
 * Shows a screen with text sent in as JSON, together with the current user's initials and avatar.
 * onCreate parses the "extra_sorry_text" extra into a MarathonSorryText, fills the title and body
 * from its title and bottom fields, and reads the user from App.prefs. The back button and any
 * other finish play a slide-out exit animation.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.participate_info

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonSorryText
import com.syretra.ou7.screen.base.BaseActivity
import com.syretra.ou7.utils.addImageToView

class MarathonParticipateInfoActivity : BaseActivity() {

    private var back : ImageView? = null

    private var userAvatarContainer : CardView? = null
    private var userAvatarName : TextView? = null
    private var userAvatar : ImageView? = null

    private var title : TextView? = null
    private var text : TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_marathon_participate_info)
        super.onCreate(savedInstanceState)

        // Gson returns null for a null string, so a missing extra leaves sorryTextData null and
        // both texts empty; JSON that cannot be parsed makes fromJson throw instead.
        val sorryTextData = Gson().fromJson(
            intent.getStringExtra("extra_sorry_text"),
            MarathonSorryText::class.java
        )

        back = findViewById(R.id.back)

        userAvatarContainer = findViewById(R.id.user_avatar_container)
        userAvatarName = findViewById(R.id.user_avatar_name)
        userAvatar = findViewById(R.id.user_avatar)

        title = findViewById(R.id.title)
        title?.text = sorryTextData?.title ?: ""

        text = findViewById(R.id.text)
        text?.text = sorryTextData?.bottom ?: ""

        val user = App.prefs.user

        // Builds initials from the first letters, e.g. name "Anna" and surname "Smith" give "AS";
        // a missing part contributes nothing.
        userAvatarName?.text = "${user?.name?.firstOrNull() ?: ""}${user?.surname?.firstOrNull() ?: ""}"

        // The initials text is set in both branches; only the avatar image's visibility depends on
        // whether an avatar exists.
        if (user?.avatar != null) {

            user.avatar?.let { avatar ->
                userAvatar?.let {
                    addImageToView(avatar, it)
                }
            }

            userAvatar?.visibility = View.VISIBLE
        } else {
            userAvatar?.visibility = View.GONE
        }

        back?.setOnClickListener {
            finish()
        }

    }

    override fun finish() {
        super.finish()
        // Called after super.finish so this exit animation replaces the default one.
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }
}
