/*
 * Collects the fields of a new challenge (name, description, type with its counted detail, period,
 * cover, members and a private flag) and submits it through AddChallengeViewModel. onCreate
 * registers LiveData observers, starts the cover and share-link loads, builds the member and cover
 * adapters, and then runs bindFilter, which finds the views and attaches their listeners. Most
 * choices are written straight into viewModel.addableChallenge as the user makes them, while name,
 * description and detail count are copied only when Apply is pressed. Apply fills and validates
 * the challenge, then calls addChallenge; a non-null addingSuccess value returns the created
 * challenge as JSON in the result intent and closes the screen.
 */
package com.syretra.ou7.screen.challenge.challenge.add_new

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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.models.challenge.ChallengeCovers
import com.syretra.ou7.models.challenge.ChallengeType
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseActivityWithPermission
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.challenge.challenge.add_contact.AddContactDialog
import com.syretra.ou7.screen.challenge.challenge.add_contact.AddContactDialogListener
import com.syretra.ou7.screen.challenge.challenge.chellenge_type.ChallengeTypeDialog
import com.syretra.ou7.screen.challenge.challenge.chellenge_type.ChallengeTypeDialogListener
import com.syretra.ou7.screen.challenge.challenge.date_period_selector.DatePeriodDialog
import com.syretra.ou7.screen.challenge.challenge.date_period_selector.DatePeriodDialogListener
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.profile.terms.TermsActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getPluralsDays

class AddChallengeActivity: BaseActivityWithPermission<AddChallengeViewModel>(), AddContactDialogListener {
    /**
     * Assigned at the start of onCreate; any access before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var viewModel: AddChallengeViewModel

    private var typeCard: RelativeLayout? = null
    internal var timePeriod: Button? = null
    internal var privateGroup: CheckBox? = null
    private var apply: Button? = null
    private var membersList: RecyclerView? = null
    private var coverList: RecyclerView? = null
    private var shortDescription: EditText? = null
    private var shortDescriptionTextWatcher: TextWatcher? = null
    private var name: EditText? = null
    private var nameTextWatcher: TextWatcher? = null
    private var type: TextView? = null
    private var typeDesc: TextView? = null
    private var noDeadline: CheckBox? = null
    private var detailCount: TextView? = null
    private var plusButton: ImageView? = null
    private var minusButton: ImageView? = null
    private var back: ImageButton? = null
    private var bottomSheet: ConstraintLayout? = null
    private var memberAdapter: BaseAdapter<UserBasicInformation, ChallengeMemberViewHolder>? = null
    private var privateGroupTitle: TextView? = null

    private var challengeCreationRulesButton: LinearLayout? = null
    private var challengeCreationRulesCheckBox: CheckBox? = null

    /**
     * The share link falls back to an empty string while it is not loaded. The flag passed is
     * "private" (the picker then lists only in-app contacts, as a private challenge allows), and it
     * is true when the checkbox is absent.
     */
    override fun onPermissionsGranted(name: List<String>) {
        val shortLink = viewModel.addableChallenge.shortLink ?: ""
        AddContactDialog.getInstance(
            contentResolver,
            this,
            shortLink,
            null,
            1,
            privateGroup?.isChecked ?: true,
            viewModel.members.value
        ).run {
            show(
                supportFragmentManager,
                tag
            )
        }
    }

    /**
     * A refusal does nothing, so tapping the placeholder leaves the member list unchanged.
     */
    override fun onPermissionsRejected(name: List<String>) {}

    override fun onApplyClick(selectedContacts: MutableList<UserBasicInformation>) {
        // The list from the picker is changed in place so that index 0 is a blank entry; the
        // member click handler treats position 0 as the cell that opens the picker.
        selectedContacts.add(0, UserBasicInformation())
        viewModel.members.value = selectedContacts
    }

    /**
     * onRetry below resubmits the challenge as it was last filled, without running
     * fillAddableChallenge or the validation again.
     */
    override fun onInternetError() {
        InternetErrorDialog.displayInternetErrorDialog(supportFragmentManager, null, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout and view model are set up before the base class onCreate runs.
        setContentView(R.layout.activity_challenge_add)
        viewModel = ViewModelProvider(this).get(AddChallengeViewModel::class.java)
        // The JSON goes into the intent that started this activity under the key "extra_chalenge",
        // and that intent is returned with RESULT_OK; null values are ignored.
        viewModel.addingSuccess.observe(this, Observer {
            it?.let {
                intent.putExtra("extra_chalenge", Gson().toJson(it))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

        // LiveData delivers only to started observers, and both adapters exist by onStart, so they
        // are not null when these lambdas run. A null value or a value that is not a MutableList
        // is skipped, and the adapter keeps its old items.
        viewModel.covers.observe(this, Observer {
            if (it is MutableList) {
                coverAdapter?.itemList = it
            }
        })

        viewModel.members.observe(this, Observer {
            if (it is MutableList) {
                memberAdapter?.itemList = it
            }
        })

        // Starts loading the share link that onPermissionsGranted reads as shortLink; until it
        // arrives the picker gets an empty string.
        viewModel.getCoverList()
        viewModel.getShareLink()
        super.onCreate(savedInstanceState)

        // Only position 0 reacts: it asks for READ_CONTACTS, and a grant leads to
        // onPermissionsGranted opening the contact picker. Taps on the other members do nothing.
        memberAdapter =
            BaseAdapter(R.layout.item_challenge_member, { view -> ChallengeMemberViewHolder(view) },
                object : OnItemClickListener { override fun onClick(position: Int) {
                    // The first item is the "add member" placeholder
                    if(position==0){
                        askForPermission(
                            Manifest.permission.READ_CONTACTS,
                            getString(R.string.get_contact_permission)
                        )
                    }
                } })

        coverAdapter =
            BaseAdapter(R.layout.item_challenge_cover, { view -> ChallengeCoverViewHolder(view) },
                object : OnItemClickListener { override fun onClick(position: Int) {
                    // Keeps a single selection. Every flag is cleared, the tapped cover is marked
                    // and the whole list is redrawn. For example, tapping position 2 after
                    // position 0 leaves only item 2 selected and sets coverId to item 2's id.
                    coverAdapter?.itemList?.forEach {
                        it.isSelected = false
                    }
                    coverAdapter?.itemList?.get(position)?.isSelected = true
                    coverAdapter?.notifyDataSetChanged()
                    viewModel.addableChallenge.coverId = coverAdapter?.itemList?.get(position)?.id
                } })

        bindFilter()
    }

    /**
     * Declared after onCreate but set inside it, before bindFilter attaches it to coverList.
     */
    private var coverAdapter: BaseAdapter<ChallengeCovers, ChallengeCoverViewHolder>? = null

    override fun onRetry() {
        viewModel.addChallenge()
    }

    /**
     * Must run after both adapters are built, because it hands them to the RecyclerViews. It ends
     * with displayType so the type texts and count start from the current type's defaults.
     */
    private fun bindFilter() {
        bottomSheet = findViewById(R.id.bottom_sheet)
        back = findViewById(R.id.back)
        back?.setOnClickListener {
            finish()
        }
        detailCount = findViewById(R.id.detail_count)
        plusButton = findViewById(R.id.plus_button)
        plusButton?.setOnClickListener {
            // Adds one step from getDetailChangeableFromType. There is no upper limit.
            viewModel.addableChallenge.typeDetails.data += viewModel.addableChallenge.getDetailChangeableFromType()
            detailCount?.text = viewModel.addableChallenge.typeDetails.data.toString()
        }
        minusButton = findViewById(R.id.minus_button)
        minusButton?.setOnClickListener {
            val value =
                viewModel.addableChallenge.typeDetails.data - viewModel.addableChallenge.getDetailChangeableFromType()
            // A decrease is applied only if the result stays at least one step. With a step of 5:
            // from 10 the value goes to 5; from 5 the result would be 0, so nothing changes. The
            // minimum is therefore one step.
            if(value>=viewModel.addableChallenge.getDetailChangeableFromType()){
                viewModel.addableChallenge.typeDetails.data = value
                detailCount?.text =
                    value.toString()
            }

        }
        typeDesc = findViewById(R.id.type_desc)
        type = findViewById(R.id.type)
        typeCard = findViewById(R.id.type_card)

        typeCard?.setOnClickListener {
            with(
                ChallengeTypeDialog()
            ) {
                // The dialog opens with the current type preselected. Applying a type calls
                // setType and then displayType, which resets the detail count to that type's
                // default.
                selectedType = viewModel.addableChallenge.challengeType
                listener = object : ChallengeTypeDialogListener {
                    override fun onApplyClick(type: ChallengeType) {
                        viewModel.addableChallenge.setType(type)
                        displayType()
                    }
                }
                show(supportFragmentManager, tag)
            }
        }

        noDeadline = findViewById(R.id.no_deadline)
        // The listener is empty, so the no-deadline box does not change addableChallenge here.
        noDeadline?.setOnCheckedChangeListener { _, _ -> }

        privateGroupTitle = findViewById(R.id.private_group_title)
        privateGroupTitle?.setOnClickListener {

            // Tapping the title unchecks the box at once. Checking it needs a confirmation and a
            // non-empty members value; if members is null or empty, the tap does nothing.
            if (privateGroup?.isChecked == true) {
                privateGroup?.isChecked = !privateGroup?.isChecked!!
            } else {
                if (viewModel.members.value?.isNotEmpty() == true) {

                    App.errorLogCreator.challengeCreatePrivatChallenge()

                    alertDialog(
                        this,
                        resources.getString(R.string.not_in_app_contact_deleted),
                        resources.getString(R.string.yes),
                        resources.getString(R.string.no)
                    ) {

                        // A private challenge keeps only the placeholder and in-app members
                        viewModel.members.postValue(viewModel.members.value?.filter {
                            // filter returns an ArrayList, so the posted list passes the
                            // MutableList check in the members observer. postValue applies it
                            // asynchronously, and the filter reads the value current at
                            // confirmation.
                            it.id == -1 || it.isInApp
                        })

                        // The box was unchecked to reach this branch, so this checks it.
                        privateGroup?.isChecked = !(privateGroup?.isChecked ?: false)
                    }
                }
            }
        }

        privateGroup = findViewById(R.id.private_group)
        // CompoundButton calls this listener for programmatic changes as well, so toggles made
        // from the title also change the bottom sheet color.
        privateGroup?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                bottomSheet?.setBackgroundColor(ContextCompat.getColor(this, R.color.private_bg))
            } else {
                bottomSheet?.setBackgroundColor(ContextCompat.getColor(this, R.color.black_two))
            }
        }

        privateGroup = findViewById(R.id.private_group)

        name = findViewById<EditText>(R.id.name)

        // Suppresses the insertion (paste) popup on the name field
        name?.customInsertionActionModeCallback = object :
            ActionMode.Callback, android.view.ActionMode.Callback {
            // The appcompat and framework ActionMode overloads both return false or do nothing. A
            // false result from onCreateActionMode stops the action mode from starting.
            override fun onPrepareActionMode(
                mode: ActionMode?,
                menu: Menu?
            ) = false

            override fun onPrepareActionMode(
                mode: android.view.ActionMode?,
                menu: Menu?
            ) = false

            override fun onDestroyActionMode(mode: ActionMode?) {
            }

            override fun onDestroyActionMode(mode: android.view.ActionMode?) {
            }

            override fun onCreateActionMode(
                mode: ActionMode?,
                menu: Menu?
            ) = false

            override fun onCreateActionMode(
                mode: android.view.ActionMode?,
                menu: Menu?
            ) = false

            override fun onActionItemClicked(
                mode: ActionMode?,
                item: MenuItem?
            ) = false

            override fun onActionItemClicked(
                mode: android.view.ActionMode?,
                item: MenuItem?
            ) = false
        }

        nameTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text over 50 characters is logged, an alert is shown and the text is cut to its
                // first 50 characters with the caret at the end. For example, pasting 60
                // characters keeps the first 50. The setText call fires this watcher again, but
                // the length is then 50, so it does not repeat.
                if ((s?.length ?: 0) > 50) {
                    App.errorLogCreator.challengeCreateNameMoreThen()
                    alertDialog(
                        this@AddChallengeActivity,
                        resources.getString(R.string.more_then, 50),
                        resources.getString(R.string.ok)
                    )
                    name?.setText(
                        s?.subSequence(
                            0,
                            50
                        )?.toString() ?: ""
                    )
                    name?.setSelection(50)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }

        name?.addTextChangedListener(nameTextWatcher)

        // On IME Next the keyboard is hidden, focus moves to the description and the event is
        // consumed; any other action returns false and gets default handling.
        name?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                hideKeyboard(this)
                shortDescription?.requestFocus()
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })

        shortDescription = findViewById(R.id.short_description)
        shortDescriptionTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Same rule as the name field with a limit of 250: an alert is shown, the text is
                // cut to 250 characters and the caret is placed at the end.
                if ((s?.length ?: 0) > 250) {
                    App.errorLogCreator.challengeCreateNameMoreThen()
                    alertDialog(
                        this@AddChallengeActivity,
                        resources.getString(R.string.more_then, 250),
                        resources.getString(R.string.ok)
                    )
                    shortDescription?.setText(
                        s?.subSequence(
                            0,
                            250
                        )?.toString() ?: ""
                    )
                    shortDescription?.setSelection(250)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }

        shortDescription?.addTextChangedListener(shortDescriptionTextWatcher)
        shortDescription?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                hideKeyboard(this)
                // Focus moves to the period button; the keyboard stays hidden because the period
                // is chosen in a dialog.
                timePeriod?.requestFocus()
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })

        timePeriod = findViewById(R.id.time_period)
        timePeriod?.setOnClickListener {
            with(DatePeriodDialog()) {
                listener = object : DatePeriodDialogListener {
                    override fun onApplyClick(start: Long, end: Long, count: Int) {
                        // The dialog returns milliseconds, the challenge stores seconds
                        viewModel.addableChallenge.start = start/1000
                        viewModel.addableChallenge.end = end/1000
                        // Shows the day count with its plural word, for example 7 followed by the
                        // string returned by getPluralsDays(7). The white text marks that a period
                        // has been chosen.
                        timePeriod?.text = "$count ${this@AddChallengeActivity.getString(getPluralsDays(count))}"
                        timePeriod?.setTextColor(
                            ContextCompat.getColor(
                                this@AddChallengeActivity,
                                R.color.white
                            )
                        )
                    }
                }
                show(supportFragmentManager, tag)
            }
        }

        // These are fields inherited from the base activity, which it uses for its progress
        // display.
        progressContainer = findViewById(R.id.progress_bar_container)
        progressView = findViewById(R.id.progress_bar)
        coverList = findViewById(R.id.cover_list)
        coverList?.let {
            it.layoutManager = LinearLayoutManager(
                it.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            it.adapter = coverAdapter
        }

        membersList = findViewById(R.id.members_list)
        membersList?.let {
            it.layoutManager = LinearLayoutManager(
                it.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            it.adapter = memberAdapter
        }

        apply = findViewById(R.id.apply)
        apply?.setOnClickListener {
            // The last argument is the negation of the private box: unchecked gives true, checked
            // gives false, and a missing box gives true.
            viewModel.fillAddableChallenge(
                name?.text.toString(),
                shortDescription?.text.toString(),
                detailCount?.text.toString(),
                privateGroup?.isChecked
                    ?.let { isChecked -> isChecked.not() }
                    ?: true
            )
            // addChallenge runs only when every required field passes; otherwise one warning is
            // shown through onError.
            if (addableChallengeFull()) {
                viewModel.addChallenge()
            }
        }



        challengeCreationRulesCheckBox = findViewById<CheckBox>(R.id.challenge_creation_rules_check_box)
        challengeCreationRulesButton = findViewById<LinearLayout>(R.id.challenge_creation_rules_button)
        challengeCreationRulesButton?.setOnClickListener {
            // Opens TermsActivity with a title and a rules page chosen by getLanguageCode. The
            // result comes back under C.REQUEST_TERM_OPENED.
            startActivityForResult(
                Intent(challengeCreationRulesButton!!.context, TermsActivity::class.java).apply {
                    putExtra("extra_title", getString(R.string.challenge_creation_rules))
                    putExtra("extra_url", "https://rules.example/${getLanguageCode()}/rules.html")
                },
                C.REQUEST_TERM_OPENED
            )
            overridePendingTransition(
                R.anim.slide_in_up,
                R.anim.slide_out_for_previous
            )
        }
        displayType()
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one warning is shown at a
     * time: name, then cover, then start, then end, then invited users. A missing start or end
     * gives the same fill_period message. Each failure except invited users is also logged through
     * errorLogCreator.
     */
    private fun addableChallengeFull(): Boolean {

        if (viewModel.addableChallenge.name.isNullOrEmpty()) {
            App.errorLogCreator.challengeCreateName()
            viewModel.onError(UserWarningThrowable(R.string.fill_name))
            return false
        }

        if (viewModel.addableChallenge.coverId == null) {
            App.errorLogCreator.challengeCreateCover()
            viewModel.onError(UserWarningThrowable(R.string.fill_cover))
            return false
        }

        if (viewModel.addableChallenge.start == null) {
            App.errorLogCreator.challengeCreatePeriod()
            viewModel.onError(UserWarningThrowable(R.string.fill_period))
            return false
        }

        if (viewModel.addableChallenge.end == null) {
            App.errorLogCreator.challengeCreatePeriod()
            viewModel.onError(UserWarningThrowable(R.string.fill_period))
            return false
        }

        if (viewModel.addableChallenge.invitedUsers.isNullOrEmpty()) {
            viewModel.onError(UserWarningThrowable(R.string.fill_invited_users))
            return false
        }

        return true
    }

    /**
     * If nothing has focus, a new unattached View supplies the token, so the call still gets a
     * view to read from.
     */
    private fun hideKeyboard(activity: Activity) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
    }

    /**
     * The text and count come from resource ids and values that depend on the type. Writing the
     * default back into typeDetails.data discards any plus or minus changes when the type changes.
     */
    internal fun displayType() {
        typeDesc?.text = getString(viewModel.addableChallenge.getDetailDescFromType())
        type?.text = getString(viewModel.addableChallenge.getDetailNameTypeFromType())
        detailCount?.text = viewModel.addableChallenge.getDetailFromType().toString()
        viewModel.addableChallenge.typeDetails.data = viewModel.addableChallenge.getDetailFromType()
    }

    /**
     * Only the description watcher is detached here.
     */
    override fun onDestroy() {
        super.onDestroy()
        shortDescription?.removeTextChangedListener(shortDescriptionTextWatcher)
    }

    /**
     * Only defers to the base class; no request code is handled on this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Every close plays the slide-out animation, whether it comes from the back button, from the
     * success observer or from the system.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.slide_out_for_previous,
            R.anim.slide_out_up
        )
    }

}
