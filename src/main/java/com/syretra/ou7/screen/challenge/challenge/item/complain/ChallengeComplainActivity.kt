/*
 * Shows a list of complaint reasons for a challenge and sends the one the user picks. The activity
 * gets its view model, observes the reason list and the success message, inflates the layout, asks
 * for the reasons, then builds the adapter. Tapping a row opens a dialog that calls back into
 * send(), which submits the reason through the view model. A non-empty success message shows an
 * alert whose button closes the screen. LiveData only delivers once the activity is started, so
 * the adapter built later in onCreate exists before the first list arrives.
 */
package com.syretra.ou7.screen.challenge.challenge.item.complain

import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeComplainReason
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.challenge.challenge.item.complain.dialog.ChallengeComplainDialog
import com.syretra.ou7.screen.challenge.challenge.item.complain.dialog.ChallengeComplainListener
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class ChallengeComplainActivity : BaseActivityWithViewModel<ChallengeComplainViewModel>(),
    ChallengeComplainListener {

    override lateinit var viewModel: ChallengeComplainViewModel
    private var back: ImageView? = null
    private var list: RecyclerView? = null
    private var listAdapter: BaseAdapter<ChallengeComplainReason, ChallengeComplainViewHolderV2>? =
        null

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(ChallengeComplainViewModel::class.java)
        viewModel.reasonList.observe(this, Observer {
            // Replaces the adapter's items with a mutable copy of the posted list.
            listAdapter?.itemList = it.toMutableList()
        })
        viewModel.onSuccess.observe(this, Observer {
            // An empty message shows no alert, so the screen stays open.
            if (it.isNotEmpty()) {
                alertDialog(
                    this,
                    it,
                    getString(R.string.ok)
                ) {
                    finish()
                }
            }
        })

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_challenge_complain)
        viewModel.getComplaintReasonList()

        back = findViewById(R.id.back)
        back?.setOnClickListener { finish() }

        initReasonList()
    }

    private fun initReasonList() {
        listAdapter = BaseAdapter(
            R.layout.item_challenge_complain_reason,
            ::ChallengeComplainViewHolderV2,
            object : OnItemClickListener {
                override fun onClick(position: Int) {
                    // A new dialog is created on each tap, with this activity as its listener so
                    // its send reaches send() below.
                    ChallengeComplainDialog(
                        this@ChallengeComplainActivity,
                        R.style.MaterialDialogSheet
                    ).apply {
                        listener = this@ChallengeComplainActivity
                        // The tapped position indexes the view model's current list, so the dialog
                        // gets null only if no list has been posted yet.
                        complain = viewModel.reasonList.value?.get(position)
                        show()
                    }
                }
            })
        list = findViewById(R.id.root)
        list?.apply {
            layoutManager = LinearLayoutManager(this@apply.context, RecyclerView.VERTICAL, false)
            adapter = listAdapter
        }
    }

    /**
     * Sends the chosen reason's id as the complaint type with no comment. The challenge id comes
     * from the intent extra, or -1 if the extra is missing.
     */
    override fun send(complain: ChallengeComplainReason) {
        viewModel.setComplaintReason(
            intent.getIntExtra(
                "extra_id",
                -1
            ), complain.id, null
        )
    }

    override fun finish() {
        // Every exit path goes through here, both the back button and the success alert, so they
        // all use this slide animation.
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left);
    }

}
