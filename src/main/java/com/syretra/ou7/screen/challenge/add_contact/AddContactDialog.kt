/*
 * Shows a full-height bottom sheet that loads contacts through AddContactViewModel, lists them in
 * a searchable RecyclerView and lets the user toggle a selection that is handed to
 * AddContactDialogListener on apply. onCreate registers LiveData observers, onCreateView builds
 * the views and adapter, and onViewCreated starts loading. The observers then push contacts into
 * the adapter and errors into dialogs. The search filter, row clicks and apply button all read or
 * replace the same adapter list and view model list.
 */
package com.syretra.ou7.screen.challenge.add_contact

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.dialogs.httpErrorDialog
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

import retrofit2.HttpException

class AddContactDialog : BottomSheetDialogFragment(), OnItemClickListener {
    companion object {
        /**
         * Sets the fields directly after construction, so an instance made any other way has no
         * resolver and never starts loading.
         */
        fun getInstance(
            contentResolver: ContentResolver,
            listener: AddContactDialogListener,
            shareLink: String,
            isPublic: Boolean = true
        ): AddContactDialog {
            return AddContactDialog().apply {
                this.listener = listener
                this.shareLink = shareLink
                this.contentResolver = contentResolver
                this.isPublic = isPublic
            }
        }
    }

    var listener: AddContactDialogListener? = null
    /**
     * Forwarded unchanged to getAllContacts as its second argument.
     */
    private var isPublic = true

    /**
     * Text sent by the share intent fired from a row's action.
     */
    var shareLink: String = ""

    private var progressContainer: FrameLayout? = null
    private var progressView: ImageView? = null

    private var searchBar: EditText? = null

    private var list: RecyclerView? = null

    private var add: Button? = null

    private var searchBarTextWatcher: TextWatcher? = null

    private var viewModel: AddContactViewModel? = null
    private var contentResolver: ContentResolver? = null
    private var frameAnimation: AnimatedVectorDrawable? = null

    /**
     * Its itemList is replaced whole by the contacts observer, the search watcher and onClick.
     */
    internal var contactAdapter: BaseAdapter<UserBasicInformation, AddContactViewHolder>? = null

    /**
     * Commits allowing state loss, and the catch turns an IllegalStateException from beginning or
     * committing the transaction into a silent no-op instead of a crash.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            // <do nothing>
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the loaded list and LiveData outlive a configuration change
        // of the view.
        viewModel = ViewModelProvider(this).get(AddContactViewModel::class.java)
        // Observers are registered only when an activity is attached, with the fragment itself as
        // lifecycle owner.
        activity?.apply {
            // Emissions go to the adapter in the view model's order, not the selected/in-app
            // sorted order the filter and clicks produce.
            viewModel?.userContact?.observe(this@AddContactDialog) { contactList ->
                contactList?.let { contactAdapter?.itemList = it }
            }
            viewModel?.error?.observe(this@AddContactDialog) { exception ->
                exception?.let { onFailure(it) }
            }
            viewModel?.internetError?.observe(this@AddContactDialog) { error ->
                error?.let { onInternetError() }
            }
            viewModel?.progress?.observe(this@AddContactDialog) { isProgress ->
                onProgress(isProgress)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        //Make dialog full screen
        val bottomSheet =
            dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            bottomSheet.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Falls back to 0 when the view does not exist yet, which leaves the sheet at its full
        // measured height.
        val marginTop =
            (view?.resources?.getDimension(R.dimen.margin_top_40)
                ?: 0.0).toInt()
        // Posted so measuredHeight is known after layout; for example, 2000 px measured with a 120
        // px margin gives a peek height and height of 1880 px.
        view?.post {
            val parent = view?.parent as? View
            (parent?.layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
                (behavior as? BottomSheetBehavior<*>)?.peekHeight =
                    ((view?.measuredHeight ?: 0) - marginTop)
                height = ((view?.measuredHeight ?: 0) - marginTop)
            }
            // Clears the backgrounds of the sheet container and its parent so only the inflated
            // layout draws.
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates with a null parent, so the container argument is ignored.
        val view = layoutInflater.inflate(R.layout.dialog_add_contact, null)
        bindFilter(view)
        return view
    }

    private fun bindFilter(v: View) {
        progressContainer = v.findViewById(R.id.progress_bar_container)
        progressView = v.findViewById(R.id.progress_bar)

        searchBar = v.findViewById(R.id.search_bar)

        searchBarTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Searches the view model's full list rather than the adapter's,
                // case-insensitively. Null text matches every named contact, and contacts with a
                // null name are always dropped.
                val result = viewModel?.userContact?.value?.filter { it.name?.contains(s ?: "", true) ?: false }
                    ?.groupBy { it.isSelected }
                    ?: mapOf()
                // Order is selected contacts by name, then unselected in-app ones, then the rest.
                // Selected Cal, in-app Bob and other Ann give [Cal, Bob, Ann].
                val newList = arrayListOf<UserBasicInformation>()
                newList.addAll(
                    result[true]?.sortedBy { it.name } ?: arrayListOf()
                )
                val inAppResult =
                    result[false]?.groupBy { it.isInApp } ?: mapOf()
                newList.addAll(
                    inAppResult[true]?.sortedBy { it.name } ?: listOf()
                )
                newList.addAll(
                    inAppResult[false]?.sortedBy { it.name } ?: listOf()
                )
                contactAdapter?.itemList = newList
            }
        }
        searchBar?.addTextChangedListener(searchBarTextWatcher)
        // Only the Done action hides the keyboard and consumes the event; others return false for
        // default handling.
        searchBar?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                activity?.hideKeyboard(searchBar)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // The lambda passed to each row holder sends shareLink as plain text through ACTION_SEND
        // in a new task.
        contactAdapter = BaseAdapter(
            resId = R.layout.item_contact,
            holder = {
                AddContactViewHolder(it) {
                    val shareIntent = Intent()
                    shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink)
                    shareIntent.type = "text/plain"
                    startActivity(shareIntent)
                }
            },
            listener = this
        )
        list = v.findViewById<RecyclerView?>(R.id.root)?.apply {
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
            adapter = contactAdapter
        }

        add = v.findViewById<Button?>(R.id.add)?.apply {
            // Reports the selected items of the view model's full list, so a search filter does
            // not hide selections from the result, then closes the sheet.
            setOnClickListener {
                listener?.onApplyClick(
                    viewModel?.userContact?.value?.filter { it.isSelected } ?: arrayListOf()
                )
                dismiss()
            }
        }
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The indicator stays until the view model's progress LiveData emits false.
        onProgress(true)
        // Without a resolver nothing is loaded and the progress indicator keeps showing.
        contentResolver?.let {
            viewModel?.getAllContacts(it, isPublic)
        }
    }

    /**
     * Toggles the row at position in the adapter's current list, then re-sorts that same list, so
     * an active search filter is kept.
     */
    override fun onClick(position: Int) {
        contactAdapter?.itemList?.get(position)?.let {
            it.isSelected = !it.isSelected
        }
        // Same three-group ordering as the search watcher. Selecting Ann in [Cal, Bob, Ann] moves
        // her to the selected group, giving [Ann, Cal, Bob].
        val result = contactAdapter?.itemList?.groupBy { it.isSelected } ?: mapOf()
        val newList = arrayListOf<UserBasicInformation>()
        newList.addAll(
            result[true]?.sortedBy { it.name } ?: arrayListOf()
        )
        val inAppResult =
            result[false]?.groupBy { it.isInApp } ?: mapOf()
        newList.addAll(
            inAppResult[true]?.sortedBy { it.name } ?: listOf()
        )
        newList.addAll(
            inAppResult[false]?.sortedBy { it.name } ?: listOf()
        )
        contactAdapter?.itemList = newList
    }

    /**
     * Each true call reloads the animated logo into the image through Glide; false only hides the
     * container.
     */
    internal fun onProgress(progress: Boolean) {
        if (progress) {
            progressContainer?.visibility = View.VISIBLE
            progressView?.let {
                Glide.with(this).load(R.drawable.ic_logo_loding_gif).into(it)
            }
        } else {
            progressContainer?.visibility = View.GONE
        }
    }

    internal fun onInternetError() {
        activity?.let {
            // Shown with needButton off, as a sheet-styled dialog on the host activity.
            InternetErrorDialog(it, R.style.MaterialDialogSheet).apply {
                needButton = false
                show()
            }
        }
    }

    internal fun onFailure(error: Throwable) {
        // Rate-limit responses (429) and messages containing "Internal Server Error" both get the
        // generic error text.
        if (error is HttpException && error.code() == 429) {
            activity?.alertDialog(getString(R.string.error), getString(R.string.ok))
        } else if (error.message?.contains("Internal Server Error") == true) {
            activity?.alertDialog(getString(R.string.error), getString(R.string.ok))
        } else if (error is HttpException) {
            // Other HTTP errors show the raw error body, or the exception message when there is no
            // body.
            activity?.httpErrorDialog(
                error.response()?.errorBody()?.string() ?: error.localizedMessage,
                getString(R.string.ok)
            )
        } else {
            // Non-HTTP failures show their localized message, or an empty string when it is null.
            activity?.alertDialog(error.localizedMessage ?: "", getString(R.string.ok))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the watcher registered in bindFilter so it no longer fires on the old EditText.
        searchBar?.removeTextChangedListener(searchBarTextWatcher)
    }

    private fun Activity.hideKeyboard(view: View?) {
        val im = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Uses the search bar's window token so the input method for that window is hidden.
        im?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
