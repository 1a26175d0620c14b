/*
 * Shows a full-height bottom sheet of contacts that the user can filter by name, select and hand
 * back to an AddContactDialogListener. Create it through getInstance, which stores the listener,
 * content resolver, share link and load parameters as plain fields. onCreate subscribes to
 * AddContactViewModel's LiveData, onCreateView builds the views and adapter, and onViewCreated
 * starts the contact load. Loaded lists flow through the observer into contactAdapter, row taps
 * re-sort that list, and the Add button reports the selected contacts. Load failures reach
 * onFailure, which picks a dialog by HTTP status.
 */
package com.syretra.ou7.screen.challenge.challenge.add_contact

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.models.Banner
import com.syretra.ou7.models.BannerResponse
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.dialogs.BannerDialog
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.dialogs.httpErrorDialog
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.utils.addImageToView
import retrofit2.HttpException

@SuppressLint("SetTextI18n")
class AddContactDialog : BottomSheetDialogFragment(), OnItemClickListener {

    private var isPrivate:Boolean = true
    private var listener: AddContactDialogListener? = null
    private var viewModel: AddContactViewModel? = null
    private var progressContainer: FrameLayout? = null
    private var progressView: ImageView? = null
    private var searchBar: EditText? = null
    private var searchBarTextWatcher: TextWatcher? = null
    private var list: RecyclerView? = null
    /**
     * Created in bindFilter, so it is null until onCreateView runs; the observer, the watcher and
     * onClick all replace its itemList.
     */
    var contactAdapter: BaseAdapter<UserBasicInformation, AddContactViewHolder>? = null
    private var add: Button? = null
    /**
     * Sent as plain text by the share intent that each row's action button fires.
     */
    var shareLink: String = ""
    private var contentResolver: ContentResolver? = null
    private var type = 1
    private var id: Int? = null
    /**
     * Passed to getAllContacts together with isPrivate, type and id.
     */
    private var members:List<UserBasicInformation> = listOf()
    companion object {
        // A null members argument becomes an empty list.
        fun getInstance(
            contentResolver: ContentResolver,
            listener: AddContactDialogListener,
            shareLink: String,
            id:Int? = null,
            type: Int = 2,
            isPrivate:Boolean = true,
            members: List<UserBasicInformation>?
            ): AddContactDialog {
            val instance = AddContactDialog()
            instance.listener = listener
            instance.shareLink = shareLink
            instance.contentResolver = contentResolver
            instance.isPrivate = isPrivate
            instance.id = id
            instance.type = type
            instance.members = members ?: listOf()
            return instance
        }
    }



    /**
     * Commits with commitAllowingStateLoss so showing after state is saved does not throw; an
     * IllegalStateException is swallowed and the dialog is simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model lives as long as the dialog; observers are
        // registered only while an activity is attached.
        val viewModel = ViewModelProvider(this).get(AddContactViewModel::class.java)
        activity?.let {
            viewModel.userContact.observe(this, Observer {
                if(it != null) {
                    // Each loaded list replaces the adapter contents unchanged; ordering comes
                    // only from the watcher or onClick.
                    contactAdapter?.itemList = it
                }
            })
            viewModel.getError().observe(this, Observer {
                if(it != null) {
                    onFailure(it)
                }
            })
            viewModel.getInternetError().observe(this, Observer {
                if(it != null) {
                    onInternetError()
                }
            })
            viewModel.getProgress().observe(this, Observer {
                onProgress(it)
            })
        }
        this.viewModel = viewModel
    }

    @SuppressLint("PrivateResource")
    override fun onStart() {
        super.onStart()
        // The Material bottom sheet container is stretched to match the parent's height.
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT

        val marginTop = view?.resources?.getDimension(R.dimen.margin_top_40)?.toInt() ?: 0
        // Posted so it runs after layout, when measuredHeight is known. For example, a 2000px view
        // with a 120px margin gets a peek height and height of 1880px.
        view?.post {
            val parentView = view?.parent as? View
            val params = parentView?.layoutParams as? CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = (params?.behavior as? BottomSheetBehavior<View>)
            bottomSheetBehavior?.peekHeight = (view?.measuredHeight ?: 0) - marginTop
            params?.height = (view?.measuredHeight ?: 0) - marginTop
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = layoutInflater.inflate(R.layout.dialog_add_contact, null)
        bindFilter(v)
        return v
    }

    private fun bindFilter(v: View) {
        progressContainer = v.findViewById(R.id.progress_bar_container)
        progressView = v.findViewById(R.id.progress_bar)
        searchBar = v.findViewById(R.id.search_bar)
        searchBarTextWatcher = object : TextWatcher{
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Filters the view model's full list, not the adapter's current one,
                // case-insensitively. A null text matches every named contact, and contacts with a
                // null name never match. Selected contacts come first, then unselected in-app
                // ones, then the rest, each group sorted by name. Example: for "an", Jane, Dan
                // (in-app) and Ann (selected) become Ann, Dan, Jane.
                val result = viewModel?.userContact?.value?.filter { it.name?.contains(text ?: "", true) == true }?.groupBy { it.isSelected } ?: mapOf()
                val mutableList = mutableListOf<UserBasicInformation>()
                result[true]?.let { list ->
                    mutableList.addAll(list.sortedBy { it.name })
                }
                val selectedFalse = result[false]?.groupBy { it.isInApp } ?: mapOf()
                selectedFalse[true]?.let { list ->
                    mutableList.addAll(list.sortedBy { it.name })
                }
                selectedFalse[false]?.let { list ->
                    mutableList.addAll(list.sortedBy { it.name })
                }
                contactAdapter?.itemList = mutableList
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {

            }

        }
        searchBar?.addTextChangedListener(searchBarTextWatcher)
        // The Done key hides the keyboard and consumes the event; other actions return false so
        // default handling runs.
        searchBar?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                activity?.let { hideKeyboard(it, searchBar) }
                true
            } else {
                false
            }
        }
        // The row callback shares shareLink through ACTION_SEND. Passing this as the click
        // listener routes row taps to onClick.
        contactAdapter =  BaseAdapter(R.layout.item_contact, { itemView ->
            AddContactViewHolder(itemView) {
                val shareIntent = Intent().apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, shareLink)
                    type = "text/plain"
                }
                startActivity(shareIntent)
            }
        },this)
        list = v.findViewById<RecyclerView?>(R.id.root)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = contactAdapter
        }
        add = v.findViewById(R.id.add)
        add?.setOnClickListener {
            // Reports every selected contact in the view model's list, including ones hidden by
            // the current filter. It passes an empty list if nothing has loaded, then closes the
            // sheet.
            listener?.onApplyClick(viewModel?.userContact?.value?.filter { it.isSelected }?.toMutableList() ?: mutableListOf())
            this.dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner shows before the load starts; the view model's progress LiveData hides it
        // again.
        onProgress(true)
        // Loading happens only when a content resolver was given through getInstance.
        contentResolver?.let { viewModel?.getAllContacts(it,isPrivate,type,id, members) }
    }

    /**
     * Toggles selection only for rows whose isActive is false; the list is re-sorted on every tap.
     */
    override fun onClick(position: Int) {
        // get throws if position is outside the adapter list; a null adapter or list yields a null
        // item and no toggle.
        val item = contactAdapter?.itemList?.get(position)
        if(item?.isActive == false) item.isSelected = !(item.isSelected)
        contactAdapter?.let {
            // Stable sorts: the last key wins, so active first, then selected, then in-app, then by name
            val value = it.itemList?.asSequence()?.sortedBy { it.name }
                ?.sortedBy { it.isInApp == false }?.sortedBy { it.isSelected == false }?.sortedBy { it.isActive == false }?.toMutableList()
            // A null result (no list) leaves the adapter with an empty list.
            it.itemList = value ?: mutableListOf()
        }
    }


    /**
     * true shows the container and loads the animated logo into progressView; false only hides the
     * container.
     */
    internal fun onProgress(progress: Boolean){
        if (progress) {
            progressContainer?.visibility = View.VISIBLE
            progressView?.let { addImageToView(R.drawable.ic_logo_loding_gif, it) }
        } else {
            progressContainer?.visibility = View.GONE
        }
    }

    internal fun onInternetError(){
        // Shown on the child fragment manager, and only while attached to an activity.
        activity?.let { _ ->
            InternetErrorDialog.displayInternetErrorDialog(childFragmentManager, null, false)
        }
    }
    /**
     * A 410 shows a banner parsed from the error body. A 429, or any message containing "Internal
     * Server Error", shows a generic error alert. Other HTTP errors show their body or localized
     * message. Non-HTTP errors with other messages show nothing.
     */
    internal fun onFailure(t: Throwable)
    {
        if (t is HttpException && t.code() == 410) {
            // string() reads and consumes the body, so it can be read only once here.
            val response = t.response()?.errorBody()?.string()
            val banner = Gson().fromJson(response, BannerResponse::class.java)
            openBanner(banner.data)
        }
        else if (t is HttpException && t.code() == 429) {
            activity?.let {
                alertDialog(
                    it,
                    getString(R.string.error), getString(R.string.ok)
                )
            }
        } else if (t.message?.contains("Internal Server Error") == true) {
            activity?.let {
                alertDialog(
                    it,
                    getString(R.string.error), getString(R.string.ok)
                )
            }
        } else {
            // For an HttpException the raw error body is preferred, with the localized message
            // used when there is no body.
            val error = if (t is HttpException) {
                t.response()?.errorBody()?.string()
                    ?: t.localizedMessage
            } else {
                null
            }
            activity?.let {
                if (error != null) {
                    httpErrorDialog(it, error, getString(R.string.ok))
                }
            }
        }
    }

    private fun openBanner(content: Banner) {
        val dialog = BannerDialog.getInstance(content.id, content.topicId,content.banner,content.link, content.type)
        val bannerTag = BannerDialog::class.java.name
        // The banner opens only if none with the same tag is already attached, so repeated 410s do
        // not stack banners.
        val existingBanner = childFragmentManager.findFragmentByTag(bannerTag)
        if (existingBanner == null) {
            dialog.show(childFragmentManager, bannerTag)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Detaches the watcher registered in bindFilter.
        searchBar?.removeTextChangedListener(searchBarTextWatcher)
    }

    /**
     * Uses the search bar's window token; a null view passes a null token.
     */
    private fun hideKeyboard(activity: Activity, view: View?) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

}
