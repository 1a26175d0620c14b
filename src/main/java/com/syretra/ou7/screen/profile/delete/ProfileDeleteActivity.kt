/*
 * Shows the user's stored phone and a code for deleting the profile, and replaces the code with
 * each DeleteUserEvent that EventBus delivers on the main thread. The code starts as the
 * "extra_id" intent extra. The socket delete-code listener runs only between onResume and onPause,
 * so new codes arrive only while the screen is in the foreground.
 */
package com.syretra.ou7.screen.profile.delete

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.DeleteUserEvent
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileDeleteActivity: BaseActivityWithViewModel<ProfileDeleteViewModel>() {
    override lateinit var viewModel: ProfileDeleteViewModel

    private var cancel: Button? = null
    private var back: ImageView? = null
    private var codeText: TextView? = null
    private var phone:TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the lateinit override is set before the base class's
        // onCreate runs, since reading an unassigned lateinit throws.
        viewModel = ViewModelProvider(this).get(ProfileDeleteViewModel::class.java)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile_delete)

        codeText = findViewById(R.id.code_text)
        codeText?.let {
            // Without the extra, the field stays blank until the first event arrives.
            intent.getStringExtra("extra_id")?.let { id ->
                it.text = id
            } ?: kotlin.run {
                it.text = ""
            }
        }

        phone = findViewById(R.id.phone)

        phone?.let {
            it.text = App.prefs.userPhone
        }



        back = findViewById(R.id.back)
        back?.let {
            it.setOnClickListener {
                finish()
            }
        }

        cancel = findViewById(R.id.cancel)
        cancel?.let {
            it.setOnClickListener {

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the stop call in onPause, so each resume starts exactly one listener.
        App.socket.startDeleteCodeListener()
    }

    override fun onPause() {
        super.onPause()
        App.socket.stopDeleteCodeListeners()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCodeEvent(event: DeleteUserEvent?) {
        codeText?.let {
            // A null event or a null code shows "-1".
            it.text = (event?.code ?: -1).toString()
        }
    }


}
