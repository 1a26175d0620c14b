/*
 * Shows a marathon before the user joins it: a header with cover, name and description sits above
 * a vertical list built by MarathonPreviewAdapter, and the fragment passes itself as every click
 * listener the adapter takes. State comes from a MarathonItemViewModel scoped to the host
 * activity, so the marathon and the active and accepted flags can be set elsewhere and are
 * observed here for the life of the view. bind() looks up views and builds the adapter, which gets
 * the marathon only when the marathon observer fires. Clicks open other activities with ids read
 * from the current marathon, ask the view model to apply, or ask for the contacts permission
 * before showing a share dialog.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.screen.base.BaseFragmentWithPermission
import com.syretra.ou7.screen.challenge.add_phone.AddPhoneActivity
import com.syretra.ou7.screen.challenge.marathon.calendar.MarathonCalendarActivity
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemViewModel
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.MarathonPreviewAdapter
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonCalendarClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonParticipateClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonPrizeClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonSocialMediaClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonSponsorClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonTempClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.dialog.MarathonAcceptedDialog
import com.syretra.ou7.screen.challenge.marathon.item.preview.dialog.MarathonAcceptedListener
import com.syretra.ou7.screen.challenge.marathon.item.started.share.MarathonItemShareDialog
import com.syretra.ou7.screen.challenge.marathon.item.started.share.MarathonItemShareDialogListener
import com.syretra.ou7.screen.challenge.marathon.prize.MarathonPrizeActivity
import com.syretra.ou7.screen.challenge.marathon.sponsor.MarathonSponsorActivity
import com.syretra.ou7.screen.profile.terms.TermsActivity
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection
import com.syretra.ou7.utils.addImageToView

class MarathonPreviewFragment :
        BaseFragmentWithPermission<MarathonItemViewModel>(),
        MarathonCalendarClickListener,
        MarathonParticipateClickListener,
        MarathonPrizeClickListener,
        MarathonSponsorClickListener,
        MarathonSocialMediaClickListener,
        MarathonTempClickListener,
        MarathonAcceptedListener {

    /**
     * Created in bind() and null until then, so observers and setters reach it through safe calls.
     */
    private var rootAdapter: MarathonPreviewAdapter? = null

    private var logo: ImageView? = null
    private var back: ImageView? = null
    private var name: TextView? = null
    private var description: TextView? = null
    private var list: RecyclerView? = null
    private var inviteBar: FrameLayout? = null

    /**
     * Assigned only in bind(), and only when the fragment has an activity; reading it before that
     * throws.
     */
    override lateinit var viewModel: MarathonItemViewModel

    companion object {
        fun newInstance(): MarathonPreviewFragment {
            return MarathonPreviewFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_marathon_preview
    }

    override fun bind() {
        activity?.let {
            // Scoped to the activity, so this fragment sees the same instance and values as the
            // activity and its other fragments.
            viewModel = ViewModelProvider(it).get(MarathonItemViewModel::class.java)
            // Null values are skipped, so the screen keeps whatever it showed before.
            viewModel.marathon.observe(viewLifecycleOwner) { marathon ->
                marathon?.let {
                    displayMarathon(marathon)
                }
            }
            // The flag lives on the adapter rather than on each row, so every row is rebound to
            // pick it up.
            viewModel.isActive.observe(viewLifecycleOwner) { isActive ->
                rootAdapter?.isActive = isActive
                rootAdapter?.notifyDataSetChanged()
            }
            // Only true opens the dialog. Because LiveData redelivers its last value to a new
            // observer, the dialog opens again whenever the view is recreated while the flag is
            // still true.
            viewModel.isAccepted.observe(viewLifecycleOwner) { isAccepted ->
                if(isAccepted) {
                    openMarathonAccepted()
                }
            }
        }

        logo = view?.findViewById(R.id.logo)
        back = view?.findViewById(R.id.back)
        name = view?.findViewById(R.id.name)
        inviteBar = view?.findViewById(R.id.invite_bar_container)
        description = view?.findViewById(R.id.description)

        back?.setOnClickListener {
            activity?.finish()
        }

        // Starts from the current active flag, or false when none is set yet. The six this
        // arguments make the fragment every listener, and the marathon is set later by
        // displayMarathon.
        rootAdapter = MarathonPreviewAdapter(
                viewModel.isActive.value ?: false,
                this,
                this,
                this,
                this,
                this,
                this
        )
        list = view?.findViewById(R.id.list)
        list?.let {
            (it.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            it.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            it.adapter = rootAdapter
            it.enforceSingleScrollDirection()
        }
    }

    private fun openMarathonAccepted() {
        activity?.let {
            // With no marathon loaded, the dialog still opens, showing an empty name and logo and
            // a start of 0.
            val dialog = MarathonAcceptedDialog(it, R.style.MaterialDialogSheet)

            dialog.name = viewModel.marathon.value?.name ?: ""
            dialog.logo = viewModel.marathon.value?.befitProLogo ?: ""
            dialog.date = viewModel.marathon.value?.start ?: 0L

            dialog.listener = this
            dialog.show()
        }
    }

    private fun displayMarathon(marathon: MarathonV2) {
        // The header uses the cover image, while the accepted dialog uses befitProLogo.
        logo?.let { addImageToView(marathon.cover, it) }
        name?.text = marathon.name
        description?.text = marathon.description
        // List rows get marathon data only through this assignment.
        rootAdapter?.marathon = marathon

    }

    override fun onCalendarClick() {
        val intent = Intent(activity, MarathonCalendarActivity::class.java)
        // With no marathon loaded, extra_id is null.
        intent.putExtra("extra_id", viewModel.marathon.value?.id)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_for_previous)
    }

    override fun onParticipateClick() {
        // A missing or empty phone sends the user to add one, and nothing is applied, so the user
        // must tap again after coming back.
        val phone = App.prefs.user?.phone
        if(phone.isNullOrEmpty()) {
            val intent = Intent(activity, AddPhoneActivity::class.java)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_for_previous)
        } else {
            // Only an explicit false starts a request. A null value, before the flag is ever set,
            // and true both do nothing, so a tap at those times sends no request.
            if(viewModel.progressToActive.value == false) {
                viewModel.applyMarathon()
            }
        }
    }

    override fun onShareClick() {
        // Nothing opens here; the share dialog comes from onPermissionsGranted once the base class
        // reports the permission granted.
        askForPermission(
            Manifest.permission.READ_CONTACTS,
            getString(R.string.get_contact_permission)
        )

    }

    override fun onPrizeItemClick(prizeId: Int) {
        val intent = Intent(activity, MarathonPrizeActivity::class.java)
        intent.putExtra("extra_category_id", viewModel.marathon.value?.id)
        intent.putExtra("extra_id", prizeId)
        // This can be null when isActive has never been set.
        intent.putExtra("extra_type", viewModel.isActive.value)
        intent.putExtra("extra_reward_type", viewModel.marathon.value?.rewardType)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_for_previous)
    }

    override fun onSponsorItemClick(position: Int) {
        val intent = Intent(activity, MarathonSponsorActivity::class.java)
        // position is used as an index into the marathon's sponsors list. The id is null when the
        // marathon or its sponsors are missing.
        intent.putExtra("extra_id", viewModel.marathon.value?.sponsors?.get(position)?.id)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_for_previous)
    }

    override fun onTempItemClick() {
        val intent = Intent(activity, TermsActivity::class.java)
        intent.putExtra("extra_title", getString(R.string.challenge_creation_rules))
        intent.putExtra("extra_url", viewModel.marathon.value?.rules)
        // The result comes back under C.REQUEST_TERM_OPENED.
        startActivityForResult(intent, C.REQUEST_TERM_OPENED)
        activity?.overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_for_previous)
    }

    override fun onTempCheckBoxClick() {
        // Every checkbox click sets the flag to true, and nothing in this class sets it back to
        // false.
        rootAdapter?.termChooser = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPermissionsGranted(name: List<String>) {
        val marathon = viewModel.marathon.value
        // With no marathon loaded, granting the permission shows nothing.
        if (marathon != null) {
            val dialog = MarathonItemShareDialog.getInstance(object :
                    MarathonItemShareDialogListener {
                override fun onApplyClick() {
                    inviteBar?.show()
                    // The bar stays visible for 2000 ms, then hide() fades it out over 400 ms.
                    // Each apply click posts its own timer, so an earlier timer can hide a bar
                    // shown again by a later click.
                    Handler(Looper.getMainLooper()).postDelayed({
                        inviteBar?.hide()
                    }, 2000L)
                }
            }, marathon)

            // childFragmentManager ties the dialog to this fragment rather than to the activity.
            dialog.show(childFragmentManager, dialog.tag)
        }
    }


    /**
     * Setting VISIBLE first lets a view left at alpha 0 and GONE by hide() fade back in. Starting
     * this animation cancels a running hide(), and a cancelled animation does not run its end
     * action, so the view is not set to GONE afterwards.
     */
    fun View.show() {
        visibility = View.VISIBLE
        animate().alpha(1.0f)
    }

    /**
     * The view turns GONE only after the 400 ms fade ends normally, so it keeps its space in the
     * layout while it fades.
     */
    fun View.hide() {
        animate().alpha(0f).setDuration(400).withEndAction {
            visibility = View.GONE
        }

    }
    override fun onPermissionsRejected(name: List<String>) {

    }

    /**
     * Opens a fixed external page with ACTION_VIEW. It uses a slide-in-left transition instead of
     * the slide-up used for the app's own screens.
     */
    override fun onOu7Click() {
        startActivity(
                Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/example_account_one/")
                )
        )
        activity?.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_for_previous)
    }

    override fun onBeFitClick() {
        startActivity(
                Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/example_account_two/")
                )
        )
        activity?.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_for_previous)
    }

    /**
     * Same pattern as the two profile links above, with a fixed chat link.
     */
    override fun onTelegramHelpClick() {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://t.me/sample_assist_agent")
            )
        )
        activity?.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_for_previous)
    }

    override fun onClick(link: String?) {
        // A null link does nothing and skips the transition. Any other link is parsed as it is and
        // handed to whatever app handles ACTION_VIEW.
        link?.let {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(link)
                )
            )
            activity?.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_for_previous)
        }

    }
}
