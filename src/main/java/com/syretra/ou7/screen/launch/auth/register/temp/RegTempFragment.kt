/*
 * Shows a text loaded through a RegisterViewModel shared with the host activity, and a checkbox
 * that the user must tick before moving on. bind() gets the shared view model, registers observers
 * for the text, progress, error and internet-error streams, asks the view model to load the text,
 * and then finds the views and wires their listeners. Views live in nullable fields, and
 * onDestroyView clears some of them. The checkbox state goes back to the view model through
 * nextButtonSetEnable, and the host can also read it through allItemFelled.
 */
package com.syretra.ou7.screen.launch.auth.register.temp

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseFragmentWithoutViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.dialogs.RetryListener
import com.syretra.ou7.screen.launch.auth.register.RegisterViewModel
import com.syretra.ou7.utils.addImageToView

class RegTempFragment : BaseFragmentWithoutViewModel(), RetryListener {

    private var tempText: TextView? = null
    private var tempCheckBox: CheckBox? = null
    private var tempButton: LinearLayout? = null
    var progressView: ImageView? = null
    var progressContainer: FrameLayout? = null
    /**
     * Assigned in bind only when the fragment has an activity. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: RegisterViewModel

    companion object {

        fun newInstance(): RegTempFragment {
            val fragment = RegTempFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun bind() {
        activity?.let {
            // Scoping the provider to the activity returns the same RegisterViewModel instance
            // that other fragments of that activity get, so the text and the button state are
            // shared.
            viewModel = ViewModelProvider(it).get(RegisterViewModel::class.java)
        }

        viewModel.temp.observe(viewLifecycleOwner, Observer {
            // API 24 and later honour CSS colour styles in the HTML. Older versions use the
            // single-argument call, which has no options.
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(it, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
            } else {
                Html.fromHtml(it)
            }
            // Show only the text after the last '}'
            // Stays -1 when the text has no '}', so substring(0) keeps the whole text. For
            // example, "a}b}Terms" yields "Terms".
            var lastIndex = -1
            for (i in result.length - 1 downTo 0) {
                if (result[i] == '}') {
                    lastIndex = i
                    break
                }
            }
            tempText?.text = result.toString().substring(lastIndex + 1)
        })

        viewModel.getProgress().observe(viewLifecycleOwner, Observer {
            // GONE rather than INVISIBLE, so the hidden container takes no layout space.
            if (it) progressContainer?.visibility = View.VISIBLE
            else progressContainer?.visibility = View.GONE
        })

        viewModel.getError().observe(viewLifecycleOwner, Observer {
            onFailure(it)
        })

        viewModel.getInternetError().observe(viewLifecycleOwner, Observer {
            onInternetError()
        })

        viewModel.loadTemp()

        tempText = view?.findViewById(R.id.temp_text)

        tempCheckBox = view?.findViewById(R.id.temp_checkbox)
        // The next button's enabled state follows the checkbox, both on user taps and on
        // programmatic toggles.
        tempCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            viewModel.nextButtonSetEnable.value = isChecked
        }

        tempButton = view?.findViewById(R.id.temp_button)
        // A tap anywhere on the row flips the checkbox, which fires the listener above.
        tempButton?.setOnClickListener {
            tempCheckBox?.isChecked = !tempCheckBox!!.isChecked
        }

        progressContainer = view?.findViewById(R.id.progress_bar_container)
        progressView = view?.findViewById(R.id.progress_bar)
        progressView?.let {
            addImageToView(R.drawable.ic_logo_loding_gif, it)
        }
    }

    fun allItemFelled(): Boolean {
        // Returns false when the checkbox was never found or was cleared in onDestroyView.
        return tempCheckBox?.isChecked ?: false
    }

    override fun onDestroyView() {
        // These references go with the destroyed view hierarchy, so they are dropped here.
        tempText = null
        tempButton = null
        tempCheckBox = null
        super.onDestroyView()
    }

    fun onInternetError() {
        InternetErrorDialog.displayInternetErrorDialog(childFragmentManager, null, false)
    }

    override fun getLayoutId() = R.layout.fragment_register_temp

    override fun onRetry() {
    }
}
