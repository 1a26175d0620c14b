/*
 * Shows HTML text supplied by the activity-scoped RegisterViewModel and a checkbox the user must
 * tick. bind() takes the view model from the host activity, so this screen shares state with the
 * other registration screens. It then attaches observers for text, progress and errors, and only
 * after that requests the text with getTemp(). The checkbox state feeds nextButtonSetEnable and is
 * also read back through allItemFelled(). View references live only between bind() and
 * onDestroyView().
 */
package com.syretra.ou7.screen.auth.register.temp

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.syretra.ou7.R
import com.syretra.ou7.screen.auth.register.RegisterViewModel
import com.syretra.ou7.screen.base.BaseFragmentWithoutViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.dialogs.RetryListener

class RegTempFragment : BaseFragmentWithoutViewModel(), RetryListener {
    override fun getLayoutId() = R.layout.fragment_register_temp
    lateinit var viewModel: RegisterViewModel

    private var tempText: TextView? = null
    private var tempButton: LinearLayout? = null
    private var tempCheckBox: CheckBox? = null

    var progressContainer: FrameLayout? = null
    var progressView: ImageView? = null
    override fun bind() {

        // Scoping to the activity rather than the fragment gives the same RegisterViewModel
        // instance that the hosting registration flow uses.
        activity?.let {
            viewModel = ViewModelProvider(
                it
            )[RegisterViewModel::class.java]
        }

        viewModel.apply {
            temp.observe(viewLifecycleOwner) {
                // FROM_HTML_OPTION_USE_CSS_COLORS exists only from API 24, so older devices fall
                // back to the single-argument overload.
                val spanned = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    Html.fromHtml(it, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
                else
                    Html.fromHtml(it)

                // Text is shown starting at the last '}' of the rendered HTML, with dashes removed
                val cleaned = spanned.toString().replace("-","")
                // For example, "a{b}c" gives index 3 and shows "}c", so the brace itself is kept.
                // With no brace, -1 is coerced to 0 and the whole text is shown.
                val index = cleaned.indexOfLast { it == '}' }

                tempText?.apply {
                    text = cleaned.substring(index.coerceAtLeast(0))
                }
            }

            progress.observe(viewLifecycleOwner) {
                if (it) {
                    progressContainer?.visibility = View.VISIBLE
                } else {
                    progressContainer?.visibility = View.GONE
                }
            }

            error.observe(viewLifecycleOwner) {
                onFailure(it)
            }


            internetError.observe(viewLifecycleOwner) {
                onInternetError()
            }

        }.getTemp()

        tempText = view?.findViewById(R.id.temp_text)
        tempCheckBox = view?.findViewById(R.id.temp_checkbox)
        // Writing to the shared view model lets whatever owns the Next button enable it only while
        // the box is ticked.
        tempCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            viewModel.nextButtonSetEnable.value = isChecked
        }
        tempButton = view?.findViewById(R.id.temp_button)
        // Tapping anywhere on the row flips the checkbox, which in turn fires the listener above.
        tempButton?.setOnClickListener {
            tempCheckBox?.apply {
                isChecked = !isChecked
            }
        }

        progressContainer = view?.findViewById(R.id.progress_bar_container)
        progressView = view?.findViewById(R.id.progress_bar)
        progressView?.let {
            Glide.with(this).load(R.drawable.ic_logo_loding_gif).into(it)
        }
    }

    override fun onRetry() {

    }


    /**
     * Returns false when the checkbox view is not present, such as after onDestroyView.
     */
    fun allItemFelled(): Boolean {
        return tempCheckBox?.isChecked ?: false
    }

    /**
     * Dropping the view references stops the fragment from holding a destroyed view hierarchy.
     */
    override fun onDestroyView() {
        tempText = null
        tempButton = null
        tempCheckBox = null
        progressContainer = null
        progressView = null
        super.onDestroyView()
    }

    /**
     * Registers this fragment as the dialog's RetryListener, whose onRetry is empty here.
     */
    fun onInternetError() {

        val dialog = context?.let { InternetErrorDialog(it, R.style.MaterialDialogSheet) }
        dialog?.setListener(this)
        dialog?.setNeedButton(false)
        dialog?.show()

    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance() =
            RegTempFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
