/*
 * Shows a bottom sheet that previews a challenge and lets the user share its link or pick contacts
 * to add to it. getInstance hands over the challenge and a listener, onCreateView inflates the
 * layout, and bind fills it from that challenge; onStart then sizes the sheet from the measured
 * content. The share button sends the challenge link as plain text, while the contacts button runs
 * a READ_CONTACTS check: granted opens an AddContactDialog, denied shows an explanation or
 * requests directly, and onRequestPermissionsResult leads back to the same paths. Selected
 * contacts go to the listener and the sheet closes, as it also does when the view model reports
 * success.
 */
package com.syretra.ou7.screen.challenge.challenge.item.share

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeDateType
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.challenge.challenge.add_contact.AddContactDialog
import com.syretra.ou7.screen.challenge.challenge.add_contact.AddContactDialogListener
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.createTimeHoursFromSecond
import com.syretra.ou7.utils.getPluralsDays

class ChallengeItemShareDialog : BottomSheetDialogFragment() {
    private var member1CardView: CardView? = null
    private var member2CardView: CardView? = null
    private var member3CardView: CardView? = null
    private var member4CardView: CardView? = null
    private var contacts: Button? = null
    private var share: Button? = null
    private var member4: TextView? = null
    private var member3Name: TextView? = null
    private var member2Name: TextView? = null
    private var member1Name: TextView? = null
    private var member3: ImageView? = null
    private var member2: ImageView? = null
    private var member1: ImageView? = null
    /**
     * Set only by getInstance; bind reads it, so with a null challenge the texts stay empty, the
     * share button keeps its layout visibility and no members are shown.
     */
    private var challenge: ChallengeItems? = null
    private var name: TextView? = null
    private var type: TextView? = null
    private var logo: ImageView? = null
    private var startThroughTitle: TextView? = null
    private var startThrough: TextView? = null
    private var listener: ChallengeItemShareDialogListener? = null
    /**
     * Kept between askForPermission and the rationale dialog, whose OK button requests exactly
     * these permissions later.
     */
    private var permissionsNeeded: Array<String> = arrayOf()
    private var message: String = ""
    /**
     * Tags this fragment's own permission requests so onRequestPermissionsResult can tell them
     * from results meant for super.
     */
    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124
    private var viewModel: ChallengeItemShareViewModel? = null
    /**
     * Commits with state loss allowed, so the sheet can be added after the host saved its state;
     * if the transaction still throws IllegalStateException, the dialog is not shown and no error
     * reaches the caller.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (ex: IllegalStateException) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ChallengeItemShareViewModel::class.java)
        activity?.let {
            // Observed with this fragment as lifecycle owner, so success only closes the sheet
            // while it is started; nothing is observed when no activity is attached.
            viewModel!!.onSuccess.observe(this, Observer { dismiss() })
        }
    }

    override fun onStart() {
        super.onStart()
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        // The sheet container first fills the parent so the content can measure itself at full
        // size before the post block runs.
        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        val margin = view?.resources?.getDimension(R.dimen.margin_top_40)?.toInt() ?: 0
        // Runs after layout, when measuredHeight is known; for example a measured 1800 px and a
        // 120 px margin give a peek height and container height of 1680 px.
        view?.post {
            val params = (view?.parent as? View)?.layoutParams as? CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = params?.behavior as? BottomSheetBehavior<*>
            bottomSheetBehavior?.peekHeight = (view?.measuredHeight ?: 0) - margin
            params?.height = (view?.measuredHeight ?: 0) - margin
            bottomSheet?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without a parent, so the fragment's container is not used for the root's layout
        // params.
        val v = layoutInflater.inflate(R.layout.dialog_challenge_item_share, null)
        bind(v)
        return v
    }

    private fun bind(v: View) {
        member1CardView = v.findViewById(R.id.member1_cardView)
        member2CardView = v.findViewById(R.id.member2_cardView)
        member3CardView = v.findViewById(R.id.member3_cardView)
        member4CardView = v.findViewById(R.id.member4_cardView)
        member4 = v.findViewById(R.id.member4)
        member3Name = v.findViewById(R.id.member3_name)
        member2Name = v.findViewById(R.id.member2_name)
        member1Name = v.findViewById(R.id.member1_name)
        member3 = v.findViewById(R.id.member3)
        member2 = v.findViewById(R.id.member2)
        member1 = v.findViewById(R.id.member1)
        name = v.findViewById(R.id.name)
        type = v.findViewById(R.id.type)
        logo = v.findViewById(R.id.logo)
        startThroughTitle = v.findViewById(R.id.start_through_title)
        startThrough = v.findViewById(R.id.start_through)
        // Views that are missing from the layout stay null, and every later use goes through safe
        // calls.
        share = v.findViewById<Button>(R.id.share)?.apply {
            setOnClickListener {
                shareLink()
            }
        }
        contacts = v.findViewById<Button>(R.id.contacts)?.apply {
            setOnClickListener {
                askForPermission(Manifest.permission.READ_CONTACTS, getString(R.string.get_contact_permission))
            }
        }
        name?.text = challenge?.name ?: ""
        // typeDescString is a string resource id, resolved here in the current locale.
        type?.text = challenge?.let { resources.getString(it.typeDescString) } ?: ""
        logo?.let { addImageToView(challenge?.covers?.firstOrNull()?.url, it) }
        challenge?.let {
            if (it.isPublic) share?.visibility = View.VISIBLE
            else share?.visibility = View.GONE
            // Start types fill the countdown, end types hide both countdown views, and any other
            // type leaves the layout as inflated.
            when(it.dateType)  {
                ChallengeDateType.UNTIL_START -> {
                    // timeUntil counts days here; a value of 3 reads "3 " followed by the day word
                    // chosen for 3 by getPluralsDays.
                    startThrough?.text = "${it.timeUntil} " + getString(getPluralsDays(it.timeUntil))
                }
                ChallengeDateType.UNTIL_START_TIME -> {
                    // Here timeUntil is passed to a formatter that works from seconds.
                    startThrough?.text = createTimeHoursFromSecond(it.timeUntil)
                }
                ChallengeDateType.UNTIL_END,
                ChallengeDateType.UNTIL_END_TIME -> {
                    startThroughTitle?.visibility = View.GONE
                    startThrough?.visibility = View.GONE
                }
                else -> {
                }
            }

        }
        challenge?.users?.activeUsers?.let {
            displayMembers(it, challenge?.users?.count)
        }

    }

    private fun displayMembers(activeUsers: List<UserBasicInformation>, countUser: Int?) {
        // Fewer than three users fill only that many slots; three or more fill all four, where the
        // fourth slot shows a counter instead of a user, so with five active users slots 0 to 2
        // get avatars and slot 3 the remainder.
        val num = if(activeUsers.size < 3) activeUsers.size else 4
        for (i in 0 until num) {
            when(i) {
                0 -> {
                    member1CardView?.visibility = View.VISIBLE
                    // Users without an avatar keep the card but hide the image and show their
                    // initials in its place.
                    if(activeUsers[i].avatar != null) {
                        member1?.visibility = View.VISIBLE
                        addImageToView(activeUsers[i].avatar, member1!!, width = 50)
                    }
                    else {
                        member1?.visibility = View.INVISIBLE
                        member1Name?.text = activeUsers[i].getInitials()
                    }
                }
                1 -> {
                    member2CardView?.visibility = View.VISIBLE
                    if(activeUsers[i].avatar != null) {
                        member2?.visibility = View.VISIBLE
                        addImageToView(activeUsers[i].avatar, member2!!, width = 50)
                    }
                    else {
                        member2?.visibility = View.INVISIBLE
                        member2Name?.text = activeUsers[i].getInitials()
                    }
                }
                2 ->{
                    member3CardView?.visibility = View.VISIBLE
                    if(activeUsers[i].avatar != null) {
                        member3?.visibility = View.VISIBLE
                        addImageToView(activeUsers[i].avatar, member3!!, width = 50)
                    }
                    else {
                        member3?.visibility = View.INVISIBLE
                        member3Name?.text = activeUsers[i].getInitials()
                    }
                }
                3 -> {
                    member4CardView?.visibility = View.VISIBLE
                    // The counter shows users.count minus 3, so a count of 10 reads "+7".
                    member4?.text = "+"+ (countUser?.minus(3))
                }

            }
        }
    }

    private fun shareLink() {
        // Without a share link the button does nothing; otherwise the text goes to whatever app
        // the user picks for a SEND intent.
        challenge?.shareLink?.let {
            val shareIntent = Intent()
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.action = "android.intent.action.SEND"
            shareIntent.putExtra("android.intent.extra.TEXT", it)
            shareIntent.type = "text/plain"
            startActivity(shareIntent)
        }
    }

    private fun onPermissionsGranted(name: String) {
        var addContactDialog: AddContactDialog? = null
        // Needs an attached activity for the content resolver; without one no contact dialog is
        // created or shown.
        activity?.contentResolver?.let {
            addContactDialog = AddContactDialog.getInstance(it, object: AddContactDialogListener {
                override fun onApplyClick(selectedContacts: MutableList<UserBasicInformation>) {
                    // The challenge screen invites them and shows the updated challenge.
                    listener?.onApplyClick(selectedContacts)
                    dismiss()
                }

            }, challenge?.shareLink ?: "", challenge?.id, 1, challenge?.isPublic == false, null)
        }
        // Shown on the child fragment manager, so the contact picker belongs to this sheet and
        // goes away with it.
        addContactDialog?.show(childFragmentManager, addContactDialog?.tag)
    }

    private fun askForPermission(permission: String, message: String) {
        // The permission and its explanation are stored first, because onPermissionsNotGrantedEat
        // reads them rather than taking them as arguments.
        permissionsNeeded = arrayOf(permission)
        this.message = message
        checkPermission(permission, this::onPermissionsGranted, this::onPermissionsNotGrantedEat)
    }

    private fun checkPermission(permission: String, granted: (String) -> Unit, notGranted: (String) -> Unit) {
        // With no context the permission cannot be checked, so it is handled as not granted and
        // goes on to a request.
        context?.let {
            if (ContextCompat.checkSelfPermission(it, permission) == PackageManager.PERMISSION_GRANTED)
                granted(permission)
            else notGranted(permission)
        } ?: notGranted(permission)
    }

    private fun onPermissionsNotGrantedEat(permission: String) {
        // When the system asks for a rationale, the stored message is shown first and only its OK
        // button requests; Cancel closes the dialog and nothing is requested.
        return if (permissionRationale(permission)) {
            showMessageOKCancel(message, DialogInterface.OnClickListener { dialog, which -> requestPermissions(permissionsNeeded, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) },
                    DialogInterface.OnClickListener { dialog, which -> })
        } else {
            requestPermissions(permissionsNeeded, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS -> {

                // Each result is handled on its own: a grant opens the contact picker, a denial
                // shows an explanation whose OK button requests just that permission again; empty
                // arrays from an interrupted request lead to no action.
                permissions.indices.forEach { i ->
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionsGranted(permissions[i])
                    } else {
                        showMessageOKCancel(getString(R.string.permissions_not_granded),
                                DialogInterface.OnClickListener { dialog, which ->
                                    requestPermissions(
                                            arrayOf(permissions[i])
                                            , REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)
                                }
                                , DialogInterface.OnClickListener { dialog, which -> })
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun showMessageOKCancel(message: String, okListener: DialogInterface.OnClickListener, cancelListener: DialogInterface.OnClickListener) {
        // Without a context no dialog appears, so neither listener ever runs.
        context?.let {
            alertDialog(it, message, getString(R.string.provide), getString(R.string.cancel), okListener, cancelListener)
        }

    }

    private fun permissionRationale(permission: String): Boolean {
        // Returns the platform's answer for this fragment, which is true after an earlier denial
        // that did not block further prompts.
        return shouldShowRequestPermissionRationale(permission)
    }

    companion object {
        /**
         * The only shown way to pass the listener and challenge; both go into plain fields before
         * the fragment is shown.
         */
        fun getInstance(listener: ChallengeItemShareDialogListener, challenge: ChallengeItems): ChallengeItemShareDialog =
            ChallengeItemShareDialog().apply {
                this.listener = listener
                this.challenge = challenge
            }
    }
}
