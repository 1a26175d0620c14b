/*
 * Hosts the screen for creating a challenge: it gathers the name, description, type detail,
 * period, cover, privacy and invited members into the view model's addableMarathon, then asks the
 * view model to add it. onCreate wires the view model's LiveData to two horizontal adapters and
 * starts loading covers and the share link, and bindFilter then looks up every view and attaches
 * its listener. Dialogs for type, date period and contacts write back into addableMarathon or the
 * members LiveData. When addingSuccess emits, the created challenge is returned to the caller as
 * JSON and the screen closes.
 */
package com.syretra.ou7.screen.challenge.add_new

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.ActionMode
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.C
import com.syretra.ou7.base.firebaseAnalytics
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.models.marathon.MarathonCovers
import com.syretra.ou7.models.marathon.MarathonType
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BasePermissionActivity
import com.syretra.ou7.screen.challenge.add_contact.AddContactDialog
import com.syretra.ou7.screen.challenge.add_contact.AddContactDialogListener
import com.syretra.ou7.screen.challenge.chellenge_type.ChallengeTypeDialog
import com.syretra.ou7.screen.challenge.chellenge_type.ChallengeTypeDialogListener
import com.syretra.ou7.screen.challenge.date_period_selector.DatePeriodDialog
import com.syretra.ou7.screen.challenge.date_period_selector.DatePeriodDialogListener
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.profile.terms.TermsActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.utils.getPluralsDays
import com.syretra.ou7.utils.languageCode

class AddChallengeActivity : BasePermissionActivity<AddChallengeViewModel>(), AddContactDialogListener {

    /**
     * Internal rather than private, and the shortDescription editor action moves focus to it.
     */
    internal var timePeriod: Button? = null

    private var bottomSheet: ConstraintLayout? = null

    private var back: ImageButton? = null

    private var detailCount: TextView? = null
    private var plusButton: ImageView? = null
    private var minusButton: ImageView? = null

    private var typeDesc: TextView? = null
    private var type: TextView? = null

    private var name: EditText? = null
    private var typeCard: CardView? = null
    private var noDeadline: CheckBox? = null
    private var nameTextWatcher: TextWatcher? = null
    private var shortDescription: EditText? = null
    private var shortDescriptionTextWatcher: TextWatcher? = null
    internal var privateGroup: CheckBox? = null
    private var privateGroupTitle: TextView? = null
    private var coverList: RecyclerView? = null
    private var membersList: RecyclerView? = null
    private var apply: Button? = null

    private var challengeCreationRulesCheckBox: CheckBox? = null
    private var challengeCreationRulesButton: LinearLayout? = null

    /**
     * Each adapter is created in onCreate before bindFilter runs, so the RecyclerViews get
     * non-null adapters.
     */
    private var coverAdapter: BaseAdapter<MarathonCovers, ChallengeCoverViewHolder>? = null
    private var memberAdapter: BaseAdapter<UserBasicInformation, ChallengeMemberViewHolder>? = null

    override lateinit var viewModel: AddChallengeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_add_chalege)
        // The view model is assigned before super.onCreate, so the lateinit property is
        // initialised by the time the base class's onCreate runs. The observers are attached
        // before getCoverList and getShareLink start loading; LiveData delivers to them only once
        // the activity is started, and by then both adapters exist.
        viewModel = ViewModelProvider(this).get(AddChallengeViewModel::class.java).also { vm ->
            vm.addingSuccess.observe(this, Observer {
                it?.let {
                    firebaseAnalytics.onChallengeCreated()
                    // The challenge is serialised with Gson into the activity's own launch intent,
                    // which is handed back with RESULT_OK before finishing.
                    intent.putExtra("extra_chalenge", Gson().toJson(it))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            })
            vm.covers.observe(this, Observer {
                // If the emitted list is null or cannot be cast to MutableList, the observer
                // returns early and the adapter keeps its old items.
                coverAdapter?.setItemList(it as? MutableList<MarathonCovers> ?: return@Observer)
            })
            vm.members.observe(this, Observer {
                memberAdapter?.setItemList(it as? MutableList<UserBasicInformation> ?: return@Observer)
            })
            vm.getCoverList()
            vm.getShareLink()
        }
        super.onCreate(savedInstanceState)

        memberAdapter = BaseAdapter(R.layout.item_challenge_member, { view: View -> ChallengeMemberViewHolder(view) }, object : OnItemClickListener {
            override fun onClick(position: Int) {
                // Only a tap on the first member item asks for the contacts permission; other
                // positions do nothing.
                if (position == 0) askForPermission(Manifest.permission.READ_CONTACTS, getString(R.string.get_contact_permission))
            }
        })

        coverAdapter = BaseAdapter(R.layout.item_challenge_cover, { view: View -> ChallengeCoverViewHolder(view) }, object : OnItemClickListener {
            override fun onClick(position: Int) {

                // Single selection: every cover is cleared, only the tapped one is marked, the
                // whole list is redrawn, and its id is stored as coverId, which
                // addableMarathonFull later requires to be non-null.
                coverAdapter?.itemList?.map {
                    it.isSelected = false
                }
                coverAdapter?.itemList?.let {
                    val cover = it[position]
                    cover.isSelected = true
                }
                coverAdapter?.notifyDataSetChanged()

                viewModel.addableMarathon.coverId = coverAdapter?.itemList?.get(position)?.id
            }
        })

        bindFilter()
    }

    /**
     * Retrying repeats only the add request, reusing whatever addableMarathon already holds.
     */
    override fun onRetry() {
        viewModel.addChallenge()
    }

    private fun bindFilter() {

        bottomSheet = findViewById(R.id.bottom_sheet)

        back = findViewById(R.id.back)
        back?.setOnClickListener {
            finish()
        }

        detailCount = findViewById(R.id.detail_count)
        plusButton = findViewById(R.id.plus_button)
        plusButton?.setOnClickListener {
            // Each press raises the detail by the type's step, e.g. data 10 with step 5 becomes
            // 15.
            viewModel.addableMarathon.typeDetails.data += viewModel.addableMarathon.detailChangeableFromType
            detailCount?.text = viewModel.addableMarathon.typeDetails.data.toString()
        }
        minusButton = findViewById(R.id.minus_button)
        minusButton?.setOnClickListener {
            // The value is lowered first and restored if it fell below one step, so it never goes
            // under the step. With step 5: 10 becomes 5 and is shown; pressing again gives 0,
            // which is less than 5, so data returns to 5 and the label stays unchanged.
            viewModel.addableMarathon.typeDetails.data -= viewModel.addableMarathon.detailChangeableFromType
            if (viewModel.addableMarathon.typeDetails.data >= viewModel.addableMarathon.detailChangeableFromType)
                detailCount?.text = viewModel.addableMarathon.typeDetails.data.toString()
            else {
                viewModel.addableMarathon.typeDetails.data += viewModel.addableMarathon.detailChangeableFromType
            }
        }

        typeDesc = findViewById(R.id.type_desc)
        type = findViewById(R.id.type)

        typeCard = findViewById(R.id.type_card)
        typeCard?.setOnClickListener {
            ChallengeTypeDialog().apply {
                setSelectedType(viewModel.addableMarathon.marathonType)
                setListener(object : ChallengeTypeDialogListener {
                    override fun onApplyClick(type: MarathonType) {
                        // displayType runs after the type is set, which resets the detail count to
                        // the new type's default and drops any plus or minus changes.
                        viewModel.addableMarathon.type = type
                        displayType()
                    }
                })
                show(this@AddChallengeActivity.supportFragmentManager, tag)
            }
        }

        noDeadline = findViewById(R.id.no_deadline)
        noDeadline?.setOnCheckedChangeListener { _, _ -> }

        privateGroupTitle = findViewById(R.id.private_group_title)
        // Tapping the title toggles privacy. Unchecking happens at once. Checking it while members
        // exist first asks for confirmation, then keeps only members whose id is -1 or who are in
        // the app. With an unchecked box and no members, the box is checked straight away with no
        // prompt.
        privateGroupTitle?.setOnClickListener {
            if (privateGroup?.isChecked == true) {
                privateGroup?.isChecked = !(privateGroup?.isChecked ?: false)
            } else if (!viewModel.members.value.isNullOrEmpty()) {
                alertDialog(this, resources.getString(R.string.not_in_app_contact_deleted), resources.getString(R.string.yes), resources.getString(R.string.no)) {
                    viewModel.members.postValue(viewModel.members.value?.filter { if (it.id == -1) true else it.isInApp })
                    privateGroup?.isChecked = !(privateGroup?.isChecked ?: false)
                }
            }
        }

        privateGroup = findViewById(R.id.private_group)
        // The bottom sheet colour follows the checkbox, so it also changes when the title click
        // toggles it programmatically.
        privateGroup?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                bottomSheet?.setBackgroundColor(ContextCompat.getColor(this, R.color.private_bg))
            } else {
                bottomSheet?.setBackgroundColor(ContextCompat.getColor(this, R.color.black_two))
            }
        }

        privateGroup = findViewById(R.id.private_group)
        name = findViewById(R.id.name)
        // Suppresses the paste/insertion popup on the name field
        name?.customInsertionActionModeCallback = object : ActionMode.Callback, android.view.ActionMode.Callback {
            override fun onActionItemClicked(mode: android.view.ActionMode?, item: MenuItem?) = false
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false
            // Returning false from onCreateActionMode is what stops the mode. The callbacks are
            // written for both the framework and the AppCompat ActionMode types.
            override fun onCreateActionMode(mode: android.view.ActionMode?, menu: Menu?) = false
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = false
            override fun onDestroyActionMode(mode: android.view.ActionMode?) {}
            override fun onDestroyActionMode(mode: ActionMode?) {}
            override fun onPrepareActionMode(mode: android.view.ActionMode?, menu: Menu?) = false
            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false
        }
        nameTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Input over 50 characters is cut to the first 50, the cursor is put at the end,
                // and an alert is shown. The setText call fires this watcher again, but the length
                // is then exactly 50, so it does not recurse.
                if ((s?.length ?: 0) > 50) {
                    alertDialog(this@AddChallengeActivity, resources.getString(R.string.more_then, 50), resources.getString(R.string.ok))
                    name?.setText(s?.subSequence(0, 50).toString() ?: "")
                    name?.setSelection(50)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        }
        name?.addTextChangedListener(nameTextWatcher)
        name?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                hideKeyboard(this@AddChallengeActivity)
                shortDescription?.requestFocus()
                true
            } else false
        }

        shortDescription = findViewById(R.id.short_description)
        shortDescriptionTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The same truncation rule as the name, with a limit of 250 characters.
                if ((s?.length ?: 0) > 250) {
                    alertDialog(this@AddChallengeActivity, resources.getString(R.string.more_then, 250), resources.getString(R.string.ok))
                    shortDescription?.setText(s?.subSequence(0, 250).toString() ?: "")
                    shortDescription?.setSelection(250)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        shortDescription?.addTextChangedListener(shortDescriptionTextWatcher)
        shortDescription?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                hideKeyboard(this@AddChallengeActivity)
                timePeriod?.requestFocus()
                true
            } else false
        }

        timePeriod = findViewById(R.id.time_period)
        timePeriod?.setOnClickListener {
            DatePeriodDialog().apply {
                setListener(object : DatePeriodDialogListener {
                    // The dialog gives milliseconds, and they are stored as seconds; e.g.
                    // 1700000000000 ms becomes 1700000000. The button shows the day count with its
                    // plural word and turns white to mark a chosen period.
                    override fun onApplyClick(startDate: Long, endDate: Long, days: Int) {
                        viewModel.addableMarathon.start = startDate / 1000
                        viewModel.addableMarathon.end = endDate / 1000
                        this@AddChallengeActivity.timePeriod?.text = days.toString() + " " + this@AddChallengeActivity.getString(days.getPluralsDays())
                        this@AddChallengeActivity.timePeriod?.setTextColor(ContextCompat.getColor(this@AddChallengeActivity, R.color.white))
                    }
                })
                this.show(this@AddChallengeActivity.supportFragmentManager, this.tag)
            }
        }

        progressContainer = findViewById(R.id.progress_bar_container)
        progressView = findViewById(R.id.progress_bar)

        coverList = findViewById<RecyclerView>(R.id.cover_list)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = coverAdapter
        }
        membersList = findViewById<RecyclerView>(R.id.members_list)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = memberAdapter
        }
        apply = findViewById(R.id.apply)
        apply?.setOnClickListener {
            // The form values are copied into addableMarathon before validation, and the last
            // argument is the inverse of the private checkbox. The add request is sent only if
            // every check passes.
            viewModel.fillAddableMarathon(
                name?.text.toString(),
                shortDescription?.text.toString(),
                detailCount?.text.toString(),
                !(privateGroup?.isChecked ?: false)
            )
            if (addableMarathonFull())
                viewModel.addChallenge()
        }

        challengeCreationRulesCheckBox = findViewById(R.id.challenge_creation_rules_check_box)
        challengeCreationRulesButton = findViewById(R.id.challenge_creation_rules_button)
        challengeCreationRulesButton?.setOnClickListener {
            it.apply {
                val intent = Intent(context, TermsActivity::class.java)
                intent.putExtra("extra_title", getString(R.string.challenge_creation_rules))
                intent.putExtra("extra_url", "https://app.example/$languageCode/rules.html")
                // Matched in onActivityResult to tick the rules box.
                startActivityForResult(intent, C.REQUEST_TERM_OPENED)
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
            }

        }

        displayType()
    }

    /**
     * Falls back to a new, unattached View when nothing has focus, so the window-token lookup has
     * a view to read from.
     */
    private fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = activity.currentFocus
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which is reported through
     * viewModel.onError as a single user warning. The rules check is skipped if the checkbox view
     * was not found. Both a missing start and a missing end give the same fill_period message.
     * invitedUsers must be non-empty, so a challenge cannot be added without invitees.
     */
    private fun addableMarathonFull(): Boolean {
        challengeCreationRulesCheckBox?.let {
            if (!it.isChecked) {
                viewModel.onError(UserWarningThrowable(R.string.fill_challenge_creation_rules))
                return false
            }
        }
        if (viewModel.addableMarathon.name.isNullOrEmpty()) {
            viewModel.onError(UserWarningThrowable(R.string.fill_name))
            return false
        }
        if (viewModel.addableMarathon.coverId == null) {
            viewModel.onError(UserWarningThrowable(R.string.fill_cover))
            return false
        }
        if (viewModel.addableMarathon.start == null) {
            viewModel.onError(UserWarningThrowable(R.string.fill_period))
            return false
        }
        if (viewModel.addableMarathon.end == null) {
            viewModel.onError(UserWarningThrowable(R.string.fill_period))
            return false
        }
        if (viewModel.addableMarathon.invitedUsers.isNullOrEmpty()) {
            viewModel.onError(UserWarningThrowable(R.string.fill_invited_users))
            return false
        }
        return true
    }

    /**
     * Refreshes both type labels from string resources and resets typeDetails.data to the type's
     * default detail, so the shown count and the stored value match after every type change and on
     * first bind.
     */
    internal fun displayType() {
        typeDesc?.text = getString(viewModel.addableMarathon.detailDescFromType)
        type?.text = getString(viewModel.addableMarathon.detailNameTypeFromType)
        detailCount?.text = viewModel.addableMarathon.detailFromType.toString()
        viewModel.addableMarathon.typeDetails.data = viewModel.addableMarathon.detailFromType
    }

    /**
     * The contact dialog gets the share link, or an empty string when it has not loaded yet, plus
     * the inverse of the private checkbox state. Its results come back through onApplyClick.
     */
    override fun onPermissionsGranted(name: List<String>) {
        AddContactDialog.getInstance(this.contentResolver, this, viewModel.addableMarathon.shortLink ?: "", !(privateGroup?.isChecked ?: false)).apply {
            show(this@AddChallengeActivity.supportFragmentManager, tag)
        }
    }

    override fun onPermissionsRejected(name: List<String>) {

    }

    /**
     * Selected contacts are appended to the current members without any duplicate check. postValue
     * triggers the members observer, which refreshes the member adapter.
     */
    override fun onApplyClick(selectedContacts: List<UserBasicInformation>) {
        val tmpList = ArrayList<UserBasicInformation>()
        tmpList.addAll(viewModel.members.value ?: emptyList())
        tmpList.addAll(selectedContacts)
        viewModel.members.postValue(tmpList)
    }

    override fun onInternetError() {
        InternetErrorDialog(this@AddChallengeActivity, R.style.MaterialDialogSheet).apply {
            setNeedButton(false)
            show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        shortDescription?.removeTextChangedListener(shortDescriptionTextWatcher)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the terms screen with this request code ticks the rules checkbox whatever
        // the result code, so opening the rules counts as accepting them.
        if (requestCode == C.REQUEST_TERM_OPENED)
            challengeCreationRulesCheckBox?.isChecked = true
    }

    /**
     * Every exit goes through here: the back button, the success observer, and the system. Each
     * one therefore plays the slide-out transition after the activity finishes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }
}
