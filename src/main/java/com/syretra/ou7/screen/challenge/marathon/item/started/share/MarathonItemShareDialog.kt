/*
 * Shows a marathon as a bottom sheet with its name, type, cover, start countdown and member
 * avatars, and lets the user share its link or invite contacts. getInstance stores the listener
 * and marathon as plain fields, and onCreateView calls bind to fill every view from that marathon.
 * The contacts button goes through askForPermission, checkPermission and the rationale or request
 * path, which ends in onRequestPermissionsResult. Granted access opens AddContactDialog, and its
 * picks go to the view model's addMember. The view model's onSuccess, observed in onCreate, then
 * dismisses the sheet and calls the listener's onApplyClick.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.share

import android.Manifest
import android.annotation.SuppressLint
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
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonDateType
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.challenge.challenge.add_contact.AddContactDialog
import com.syretra.ou7.screen.challenge.challenge.add_contact.AddContactDialogListener
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.createTimeHoursFromSecond
import com.syretra.ou7.utils.getPluralsDays

class MarathonItemShareDialog : BottomSheetDialogFragment() {

    /**
     * The four cards and their contents are the avatar slots: cards one to three hold a picture or
     * initials, and card four holds only the extra-member count.
     */
    private var member1CardView: CardView? = null
    private var member2CardView: CardView? = null
    private var member3CardView: CardView? = null
    private var member4CardView: CardView? = null
    private var member1Name: TextView? = null
    private var member2Name: TextView? = null
    private var member3Name: TextView? = null
    private var member4: TextView? = null

    private var member3: ImageView? = null
    private var member2: ImageView? = null
    private var member1: ImageView? = null

    private var name: TextView? = null
    private var type: TextView? = null
    private var logo: ImageView? = null
    private var share: Button? = null
    private var contacts: Button? = null


    private var startThrough: TextView? = null
    private var startThroughTitle: TextView? = null

    /**
     * Set only by getInstance; bind treats a null marathon as empty text and returns before
     * showing any member.
     */
    private var marathon: MarathonV2? = null

    private var listener:  MarathonItemShareDialogListener? = null
    private var viewModel: MarathonItemShareViewModel? = null

    /**
     * Lets onRequestPermissionsResult tell this sheet's requests apart from any others routed to
     * the fragment.
     */
    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124

    /**
     * Filled by askForPermission so the later request calls know what to ask for; both request
     * calls unwrap it with !!.
     */
    private var permissionsNeeded: Array<String>? = emptyArray()
    /**
     * Rationale text kept from askForPermission for onPermissionsNotGrantedEat, which runs after
     * the call returns.
     */
    private var message: String = ""

    /**
     * Commits with commitAllowingStateLoss so it does not throw once state is saved; an
     * IllegalStateException from the manager is caught, and the sheet is then not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {

        }
    }

    companion object {

        /**
         * Fields are set straight on the new instance rather than through arguments, so they must
         * be set before show and before onCreateView reads them.
         */
        fun getInstance(listener: MarathonItemShareDialogListener, marathon: MarathonV2): MarathonItemShareDialog {
            val alert = MarathonItemShareDialog()
            alert.listener = listener
            alert.marathon = marathon
            return alert
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (ViewModelProvider(this)[MarathonItemShareViewModel::class.java]).also { model ->
            if (activity != null) {
                // Registered only while an activity is attached; on success the sheet closes first
                // and then tells the listener.
                model.onSuccess.observe(this) {
                    dismiss()
                    listener?.onApplyClick()
                }
            }
            viewModel = model
        }
    }

    /**
     * Makes the sheet fill the parent, then after layout sets peek height and height to the
     * measured view height minus the top margin, e.g. 1000 px measured with a 100 px margin gives
     * 900.
     */
    override fun onStart() {
        super.onStart()
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        val topMargin = view?.resources?.getDimension(R.dimen.margin_top_40)?.toInt() ?: 0
        // Posted because measuredHeight is known only after the view is laid out.
        view?.post {
            val parent = view?.parent as? View
            val params = parent?.layoutParams as? CoordinatorLayout.LayoutParams
            val behaviour = params?.behavior
            val bottomSheetBehavior = behaviour as? BottomSheetBehavior<*>

            bottomSheetBehavior?.peekHeight = (view?.measuredHeight ?: 0) - topMargin
            params?.height = (view?.measuredHeight ?: 0) - topMargin

            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }



    /**
     * Inflates with no parent and binds at once, so all views hold the marathon's data before the
     * view is attached.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.dialog_challenge_item_share, null)
        bind(view)
        return view
    }



    private fun bind(v: View){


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


        logo = v.findViewById(R.id.logo)
        name = v.findViewById(R.id.name)
        type = v.findViewById(R.id.type)


        startThroughTitle = v.findViewById(R.id.start_through_title)
        startThrough = v.findViewById(R.id.start_through)

        share = v.findViewById(R.id.share)
        share?.setOnClickListener {
            shareLink()
        }

        contacts = v.findViewById(R.id.contacts)
        contacts?.setOnClickListener {
            askForPermission(Manifest.permission.READ_CONTACTS, getString(R.string.get_contact_permission))
        }


        name?.text = marathon?.name ?: ""
        // typeDescString is read as a string resource id; with no marathon the type line stays
        // empty.
        type?.text = if (marathon != null) resources.getString(marathon!!.typeDescString) ?: "" else ""

        logo?.let { addImageToView(marathon?.cover, it) }


        //дата окончание челленга и сколько дней до старта

        if (marathon != null) {
            share?.visibility = View.VISIBLE
            // Both end types hide the countdown views; UNTIL_START shows getTimeUntil as days with
            // a plural word, e.g. 3 becomes "3 " plus the plural string for 3; UNTIL_START_TIME
            // formats the same value with createTimeHoursFromSecond; any other type leaves the
            // views as the layout set them.
            when (marathon!!.getDateType()) {
                MarathonDateType.UNTIL_END    -> {
                    startThroughTitle?.visibility = View.GONE
                    startThrough?.visibility = View.GONE
                }
                MarathonDateType.UNTIL_END_TIME-> {
                    startThroughTitle?.visibility = View.GONE
                    startThrough?.visibility = View.GONE
                }
                MarathonDateType.UNTIL_START  -> startThrough?.text =  marathon!!.getTimeUntil().toString() + " " + getString(getPluralsDays(marathon!!.getTimeUntil()))
                MarathonDateType.UNTIL_START_TIME  -> startThrough?.text = createTimeHoursFromSecond(marathon!!.getTimeUntil())
                else -> {}

            }
        }


        //аватарки учавствующий

        displayMembers(marathon?.users?.users ?: return,  marathon?.users?.count)
    }

    /**
     * Fills at most four cards; iCount is the list size when it has fewer than three users, and 4
     * otherwise. Card four never reads the list: it shows the total count minus three. E.g. three
     * users and count 12 give three avatars and "+9"; one user gives one card only.
     */
    @SuppressLint("SetTextI18n")
    private fun displayMembers(activeUsers: List<UserBasicInformation>, countUsers: Int?) {
        val iCount = if(activeUsers.size < 3) activeUsers.size else 4
        for (i in 0 until iCount) {
            when(i){
                0 -> {
                    member1CardView?.visibility = View.VISIBLE
                    // Without an avatar the picture is made invisible, not gone, and the user's
                    // initials go in the name text instead.
                    if(activeUsers[i].avatar != null){
                        member1?.visibility = View.VISIBLE
                        addImageToView(activeUsers[i].avatar, member1!!, width = 50)
                    }else{
                        member1?.visibility = View.INVISIBLE
                        member1Name?.text = activeUsers[i].getInitials()
                    }
                }
                1 -> {
                    member2CardView?.visibility = View.VISIBLE
                    if(activeUsers[i].avatar != null){
                        member2?.visibility = View.VISIBLE
                        addImageToView(activeUsers[i].avatar, member2!!, width = 50)
                    }else{
                        member2?.visibility = View.INVISIBLE
                        member2Name?.text = activeUsers[i].getInitials()
                    }
                }
                2 -> {
                    member3CardView?.visibility = View.VISIBLE
                    if(activeUsers[i].avatar != null){
                        member3?.visibility = View.VISIBLE
                        addImageToView(activeUsers[i].avatar, member3!!, width = 50)
                    }else{
                        member3?.visibility = View.INVISIBLE
                        member3Name?.text = activeUsers[i].getInitials()
                    }
                }
                3 -> {
                    val count = (countUsers ?: 0) - 3
                    // With three or fewer users in all the card is hidden, though its text is
                    // still set.
                    if (count > 0) member4CardView?.visibility = View.VISIBLE else member4CardView?.visibility = View.GONE
                    member4?.text = getCount(count)
                }
            }
        }
    }

    /**
     * Below 1000 returns "+" and the number; above, num / 100 is rounded up when the tens digit is
     * 5 or more, then divided by 10. E.g. 1250 gives 12, tens digit 5, so 13, then "+1.3k"; 1249
     * gives "+1.2k".
     */
    fun getCount(num: Int): String {
        return if (num < 1000) {
            "+$num"
        } else {
            val thousands = num / 100
            var answ = thousands
            val additional = num % 100
            val last = additional % 10
            val decimal = (additional - last) / 10
            if (decimal >= 5) {
                answ += 1
            }
            "+" + answ / 10f + "k"
        }
    }

    /**
     * Does nothing when the marathon or its link is null; otherwise sends the link as plain text
     * through ACTION_SEND.
     */
    private fun shareLink() {
        marathon?.shareLink?.let { shareLink ->
            val sharingIntent = Intent()
            sharingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareLink)
            sharingIntent.type = "text/plain"
            startActivity(sharingIntent)
        }
    }


    /**
     * Needs an attached activity for its content resolver; the chosen contacts go to addMember
     * with the marathon id, and success then reaches the onSuccess observer.
     */
    private fun onPermissionsGranted(name: String) {
        activity?.contentResolver?.let { resolver ->
            AddContactDialog.getInstance(resolver, object : AddContactDialogListener {
                override fun onApplyClick(selectedContacts: MutableList<UserBasicInformation>) {

                    viewModel?.addMember(marathon?.id, selectedContacts)

                }

            }, marathon?.shareLink ?: "", marathon?.id, 2, true, null)
        }?.let { dialog -> dialog.show(childFragmentManager, dialog.tag) }
    }
    private fun askForPermission(permission: String, message: String) {
        permissionsNeeded = arrayOf(permission)
        this.message = message
        // With no context the check counts as not granted and takes the request path.
        checkPermission(permission, this::onPermissionsGranted, this::onPermissionsNotGrantedEat)
    }

    private fun checkPermission(permission: String, onGranted: (name: String) -> Unit, onNotGranted: (permission: String) -> Unit) {
        val c = context
        if (c != null && ContextCompat.checkSelfPermission(c, permission) == PackageManager.PERMISSION_GRANTED) {
            onGranted.invoke(permission)
        } else {
            onNotGranted.invoke(permission)
        }
    }
    /**
     * If the system says a rationale should be shown, the stored message is shown first and the
     * request is made only on OK; cancel does nothing.
     */
    private fun onPermissionsNotGrantedEat(permission: String) {
        if (permissionRationale(permission)) {
            showMessageOKCancel(
                    message,
                    { _, _ ->
                        requestPermissions(permissionsNeeded!!, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)
                    },
                    { _, _ -> }
            )
        } else {
            requestPermissions(permissionsNeeded!!, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)
        }
    }
    /**
     * Each denied permission gets an alert whose OK asks again for that permission alone, and that
     * result comes back to this method; other request codes go to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS -> {

                for (i in permissions.indices) {
                    when (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        true -> onPermissionsGranted(permissions[i])
                        false -> {
                            showMessageOKCancel(
                                    getString(R.string.permissions_not_granded),
                                    { _, _ -> requestPermissions(arrayOf(permissions[i]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) },
                                    { _, _ -> }
                            )

                        }
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Shows nothing when the fragment has no context, so neither listener then runs.
     */
    private fun showMessageOKCancel(message: String, okListener: DialogInterface.OnClickListener, cancelListener: DialogInterface.OnClickListener) {
        context?.let { c ->
            alertDialog(c, message, getString(R.string.provide), getString(R.string.cancel), okListener, cancelListener)
        }
    }
    /**
     * Wraps the fragment's check, which is true when the user has denied the permission before but
     * the system still allows asking.
     */
    private fun permissionRationale(permission: String): Boolean {
        return shouldShowRequestPermissionRationale(permission)
    }
}
