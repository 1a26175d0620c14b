/*
 * A bottom sheet that shows one marathon's name, type, cover, start countdown and up to four
 * member slots, and lets the user share the marathon's link or add contacts to it. getInstance
 * stores the listener and marathon on the fragment, and bind reads that marathon when the view is
 * created; if it is null, the views keep their layout defaults. The contacts button starts a
 * permission chain: checkPermission either opens AddContactDialog at once, or goes through an
 * optional rationale prompt and requestPermissions, whose answer comes back through
 * onRequestPermissionsResult. Contacts picked there go to the view model's addMember, and its
 * onSuccess signal dismisses the sheet.
 */
package com.syretra.ou7.screen.challenge.item.share

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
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
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.models.marathon.MarathonDateType
import com.syretra.ou7.models.marathon.MarathonItems
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.challenge.add_contact.AddContactDialog
import com.syretra.ou7.screen.challenge.add_contact.AddContactDialogListener
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.utils.createTimeHoursFromSecond
import com.syretra.ou7.utils.getPluralsDays

class ChallengeItemShareDialog : BottomSheetDialogFragment() {

    /**
     * Passed to every requestPermissions call here and matched in onRequestPermissionsResult;
     * answers with any other code go to the superclass.
     */
    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124
    /**
     * Set by askForPermission and reused by the rationale prompt's OK button and the direct
     * request, so both ask for the same permission.
     */
    private var permissionsNeeded = arrayOf<String>()

    private var member1CardView: CardView? = null
    private var member2CardView: CardView? = null
    private var member3CardView: CardView? = null
    private var member4CardView: CardView? = null
    private var member4: TextView? = null
    private var member3Name: TextView? = null
    private var member2Name: TextView? = null
    private var member1Name: TextView? = null
    private var member3: ImageView? = null
    private var member2: ImageView? = null
    private var member1: ImageView? = null
    private var name: TextView? = null
    private var type: TextView? = null
    private var logo: ImageView? = null
    private var startThroughTitle: TextView? = null
    private var startThrough: TextView? = null
    private var share: Button? = null
    private var contacts: Button? = null
    private var listener: ChallengeItemShareDialogListener? = null
    private var marathon: MarathonItems? = null
    /**
     * Rationale text shown before the permission is requested again; set together with
     * permissionsNeeded.
     */
    private var message: String = ""
    private var viewModel: ChallengeItemShareViewModel? = null

    companion object {
        fun getInstance(
            listener: ChallengeItemShareDialogListener,
            marathon: MarathonItems
        ): ChallengeItemShareDialog {
            // Because also is inline, the return inside the lambda leaves getInstance with the new
            // fragment. The fields are assigned directly, not passed through fragment arguments.
            ChallengeItemShareDialog().also {
                it.listener = listener
                it.marathon = marathon
                return it
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the sheet be added even after the host's state is saved. An
     * IllegalStateException from the transaction is caught, and the sheet is simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction().apply {
                add(this@ChallengeItemShareDialog, tag)
                commitAllowingStateLoss()
            }
        } catch (e: IllegalStateException) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel =
            ViewModelProvider(this).get(ChallengeItemShareViewModel::class.java).apply {
                activity?.let {
                    // The observer is registered only while the fragment has an activity and is
                    // tied to this fragment's lifecycle. Each success event closes the sheet.
                    onSuccess.observe(this@ChallengeItemShareDialog, { dismiss() })
                }
            }
    }

    //this will make sure the dialog doesn't touch the edge of the device when expanded
    override fun onStart() {
        super.onStart()
        // Retrieve the bottom sheet
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        // Making the sheet as tall as its parent gives the later peek height room to reach nearly
        // the full screen.
        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT

        // extra space on the top half of the screen
        val marginTop = view?.resources?.getDimension(R.dimen.margin_top_40)?.toInt() ?: 0

        // We have to wait for the view to be laid out to retrieve its height
        view?.post {
            // Retrieve the coordinator layout of our dialog
            val coordinatorLayout = view?.parent as? View

            // Retrieve the behavior of the layout
            val layoutParams = coordinatorLayout?.layoutParams as? CoordinatorLayout.LayoutParams
            val behavior = layoutParams?.behavior

            (behavior as? BottomSheetBehavior<*>)?.peekHeight = (view?.measuredHeight ?: 0) - marginTop
            // If the view measures 1800 px and margin_top_40 resolves to 120 px, the peek height
            // and the layout height both become 1680, which leaves a 120 px gap at the top.
            layoutParams?.height = (view?.measuredHeight ?: 0) - marginTop

            // Clearing the background of both the sheet and its parent leaves only the inflated
            // layout's own background visible.
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflating with a null parent means the root's layout_ attributes in the XML are not
        // applied against a container. The sheet's sizing is instead set in onStart.
        val view = layoutInflater.inflate(R.layout.dialog_challenge_item_share, null)
        view.apply {
            bind(this)
        }
        return view
    }

    /**
     * Caches every view once, wires the two buttons, then fills the views from marathon. Each step
     * is null-safe, so a missing view or marathon only leaves that part blank.
     */
    private fun bind(v: View) {
        v.run {
            member1CardView = findViewById(R.id.member1_cardView)
            member2CardView = findViewById(R.id.member2_cardView)
            member3CardView = findViewById(R.id.member3_cardView)
            member4CardView = findViewById(R.id.member4_cardView)
            member4 = findViewById(R.id.member4)
            member3Name = findViewById(R.id.member3_name)
            member2Name = findViewById(R.id.member2_name)
            member1Name = findViewById(R.id.member1_name)
            member3 = findViewById(R.id.member3)
            member2 = findViewById(R.id.member2)
            member1 = findViewById(R.id.member1)
            name = findViewById(R.id.name)
            type = findViewById(R.id.type)
            logo = findViewById(R.id.logo)
            startThroughTitle = findViewById(R.id.start_through_title)
            startThrough = findViewById(R.id.start_through)
            share = findViewById<Button>(R.id.share)?.also {
                it.setOnClickListener {
                    shareLink()
                }
            }
            contacts = findViewById<Button>(R.id.contacts)?.also {
                it.setOnClickListener {
                    // Shows the contact picker only after READ_CONTACTS is granted, with the given
                    // text used as the rationale.
                    askForPermission(Manifest.permission.READ_CONTACTS, getString(R.string.get_contact_permission))
                }
            }

            name?.text = marathon?.name ?: ""
            // typeDescString is a string resource id resolved here. A null id gives an empty
            // label.
            type?.text =  marathon?.typeDescString?.let { resources.getString(it) } ?: ""

            logo?.let {
                // Loads the first cover's URL; the URL is null when the marathon has no covers.
                Glide.with(this@ChallengeItemShareDialog)
                    .load(marathon?.covers?.firstOrNull()?.url)
                    .into(it)
            }

            marathon?.let { items ->

                if (items.isPublic) {
                    // The share button appears only for public marathons.
                    share?.isVisible = true
                } else {
                    share?.isGone = true
                }

                // dateType chooses the countdown format: a day count with a plural word, a time
                // built from timeUntil, or both views hidden once the marathon is running until
                // its end. Any other type leaves the layout's text.
                when (items.dateType) {
                    MarathonDateType.UNTIL_START -> {
                        // With timeUntil = 3, the text is "3 " followed by the plural string that
                        // getPluralsDays picks for 3.
                        startThrough?.text = items.timeUntil.toString() + " " + getString(
                            items.timeUntil.getPluralsDays()
                        )
                    }
                    MarathonDateType.UNTIL_START_TIME -> {
                        startThrough?.text = items.timeUntil.createTimeHoursFromSecond()
                    }

                    MarathonDateType.UNTIL_END -> {
                        startThroughTitle?.isGone = true
                        startThrough?.isGone = true
                    }
                    else -> {}
                }
            }


            // Member slots are filled only when both users and activeUsers are present.
            marathon?.let{ marathon ->
                marathon.users?.activeUsers?.let { users ->
                    displayMembers(users)
                }
            }

        }

    }

    /**
     * Slots 0 to 2 show a person, and slot 3 shows a count of the rest. A card is made visible
     * only when its slot is reached, so with two users only the first two cards change.
     */
    private fun displayMembers(activeUsers: List<UserBasicInformation>) {
        // Caps the loop at four slots, so a list of 10 still touches only four cards.
        val usersSize = if (activeUsers.size <= 4) activeUsers.size else 4
        for (index in 0 until usersSize) {
            when (index) {
                0 -> {
                    member1CardView?.isVisible = true
                    // With an avatar, the image is shown. Without one, the image is made invisible
                    // (it still keeps its space) and the initials go into the name label.
                    if (activeUsers[index].avatar != null) {
                        member1?.isVisible = true
                        Glide.with(this@ChallengeItemShareDialog)
                            .load(activeUsers[index].avatar)
                            .into(member1!!)
                    } else {
                        member1?.isInvisible = true
                    member1Name?.text = activeUsers[index].initials
                    }
                }
                1 -> {
                    member2CardView?.isVisible = true
                    if (activeUsers[index].avatar != null) {
                        member2?.isVisible = true
                        Glide.with(this@ChallengeItemShareDialog)
                            .load(activeUsers[index].avatar)
                            .into(member2!!)
                    } else{
                        member2?.isInvisible = true
                    member2Name?.text = activeUsers[index].initials
                    }
                }
                2 -> {
                    member3CardView?.isVisible = true
                    if (activeUsers[index].avatar != null) {
                        member3?.isVisible = true
                        Glide.with(this@ChallengeItemShareDialog)
                            .load(activeUsers[index].avatar)
                            .into(member3!!)
                    } else{
                        member3?.isInvisible = true
                    member3Name?.text = activeUsers[index].initials
                    }
                }
                3 -> {
                    // Exactly four active users make this card read "+1", because the count
                    // includes the fourth user.
                    member4CardView?.isVisible = true
                    // The fourth slot shows a counter instead of a person; with 6 active users it
                    // reads "+3".
                    member4?.text = "+${activeUsers.size - 3}"
                }
            }
        }
    }

    /**
     * Does nothing when the marathon has no share link. Otherwise it sends the link as plain text
     * through ACTION_SEND.
     */
    private fun shareLink(){
        marathon?.shareLink?.let{
            val sendIntent = Intent()
            sendIntent.run {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, it)
                type = "text/plain"
            }
            startActivity(sendIntent)
        }

    }

    /**
     * Opens AddContactDialog as a child of this sheet. Nothing opens when there is no activity to
     * supply a content resolver. The dialog gets the share link (defaulting to empty) and the
     * public flag (defaulting to true).
     */
    private fun onPermissionsGranted(name: String) {
        val addContactDialog: AddContactDialog? =
            activity?.contentResolver?.let {
                AddContactDialog.getInstance(
                    it,
                    object :
                        AddContactDialogListener {
                        override fun onApplyClick(selectedContacts: List<UserBasicInformation>) {
                            // Forwards the picked contacts with the marathon id, which may be
                            // null, to the view model. Its success then dismisses this sheet
                            // through onSuccess.
                            viewModel?.addMember(marathon?.id,selectedContacts)
                        }
                    },
                    marathon?.shareLink ?: "",
                    marathon?.isPublic ?: true
                )
            }
        addContactDialog?.show(childFragmentManager, addContactDialog.tag)
    }


    //--------------------------------------------------check permission

    private fun askForPermission(
        permission: String,
        message: String,
    ) {
        // Stored so that the rationale prompt and the system request, which run later, use this
        // permission and text.
        this.permissionsNeeded = arrayOf(permission)
        this.message = message
        checkPermission(permission, {
            onPermissionsGranted(
                it
            )
        }, { onPermissionsNotGrantedEat(it) })
    }

    /**
     * With no context the comparison fails, so a detached fragment always takes the not-granted
     * path.
     */
    private fun checkPermission(permission: String, onGranted: (String) -> Unit, onNotGranted: (String) -> Unit) {
        if (context?.let { ContextCompat.checkSelfPermission(it, permission) } == PackageManager.PERMISSION_GRANTED)
            onGranted(permission)
        else
            onNotGranted(permission)
    }

    private fun onPermissionsNotGrantedEat(permission: String) {
        // When the system says to explain first, the rationale is shown, and only OK requests the
        // permission while cancel does nothing. Otherwise the request goes straight to the system.
        if (permissionRationale(permission)) {
            showMessageOKCancel(message,
                { _, _ -> requestPermissions(permissionsNeeded, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) },
                { _, _ -> })
        } else {
            requestPermissions(this.permissionsNeeded, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)
        }
    }

    /**
     * Each permission in the answer is handled on its own. A grant opens the contact picker. A
     * denial shows a prompt whose OK button requests only that permission again. An empty answer,
     * as from a cancelled request, runs the loop zero times.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS -> {
                for (index in permissions.indices) {
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionsGranted(
                            permissions[index]
                        )
                    } else {
                        showMessageOKCancel(
                            getString(R.string.permissions_not_granded),
                            { _, _ -> requestPermissions(arrayOf(permissions[index]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) },
                            { _, _ -> })
                    }

                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    private fun showMessageOKCancel(
        message: String,
        okListener: DialogInterface.OnClickListener,
        cancelListener: DialogInterface.OnClickListener
    ) {
        // Without a context no prompt appears, and neither listener is ever called.
        context?.let {
            alertDialog(
                it, message,
                getString(R.string.provide),
                getString(R.string.cancel),
                okListener, cancelListener,
            )
        }
    }

    /**
     * Returns the fragment's own shouldShowRequestPermissionRationale answer for this permission.
     */
    private fun permissionRationale(permission: String): Boolean = shouldShowRequestPermissionRationale(permission)

}
