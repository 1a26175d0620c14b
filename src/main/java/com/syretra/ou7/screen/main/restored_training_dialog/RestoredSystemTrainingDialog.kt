/*
 * Shows a non-cancelable bottom sheet for a restored training and runs its download-then-start
 * flow. The caller builds it with getInstance, passing an id and open and close callbacks. It may
 * then call openLoadingStateDialog, which hands the training to the view model and swaps the main
 * panel for the loading panel. Tapping download asks RestoredSystemTrainingViewModel to fetch the
 * files. Its state and progress LiveData, observed from onCreate, switch between the download
 * button, the progress bar with text, and the start button, while start and open report through
 * onOpen and close confirms first and reports through onClose.
 */
package com.syretra.ou7.screen.main.restored_training_dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.training.item.DownloadingState
import com.syretra.ou7.screen.utils.view.RoundedSquareProgressBar

class RestoredSystemTrainingDialog : BottomSheetDialogFragment() {
    private var loadingContainer: ConstraintLayout? = null
    private var mainContainer: ConstraintLayout? = null
    private var close: ImageView? = null
    private var open: Button? = null

    private var downloadProgress: RoundedSquareProgressBar? = null
    private var download: Button? = null
    private var downloadText: TextView? = null
    private var start: Button? = null



    var dialogId : Int? = null
    /**
     * Callbacks from the caller. They are cleared in onDestroy, so the fragment stops referencing
     * the caller once it is destroyed.
     */
    var onOpen : (()->Unit)? = null
    var onClose : (()->Unit)? = null

    private var viewModel : RestoredSystemTrainingViewModel? = null

    companion object{
        /**
         * Values are set as fields on a new instance, not through fragment arguments. If the
         * system recreates the fragment they come back null, and the safe calls on onOpen and
         * onClose then do nothing.
         */
        fun getInstance(id: Int, onOpen : () -> Unit, onClose : ()-> Unit) = RestoredSystemTrainingDialog().apply {
            dialogId = id
            this.onOpen = onOpen
            this.onClose = onClose
        }
    }

    /**
     * Commits with commitAllowingStateLoss and swallows IllegalStateException. Showing the dialog
     * after the host has saved its state therefore does not throw, though the dialog may not
     * appear.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction().run {
                add(this@RestoredSystemTrainingDialog, tag)
                commitAllowingStateLoss()
            }
        } catch (ignored: IllegalStateException) { }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the download state and progress survive configuration
        // changes for as long as the dialog lives.
        viewModel  = ViewModelProvider(this)[RestoredSystemTrainingViewModel::class.java]
        // Observers are registered only when the fragment is attached to an activity. With the
        // fragment as lifecycle owner, updates are delivered only while it is started, which is
        // after onCreateView has bound the views.
        activity?.let {
            viewModel?.apply {
                loadingProgress.observe(this@RestoredSystemTrainingDialog, Observer {
                    downloadProgress?.setProgress(it)
                    // Example: for 42 the bar is set to 42 and the text reads the download_persent
                    // string followed by " 42%".
                    downloadText?.text = "${resources.getString(R.string.download_persent)} $it%"
                })
                downloadingState.observe(this@RestoredSystemTrainingDialog, Observer { state->
                    state?.let {
                        // Each state shows one set of controls and hides the rest: the download
                        // button for NEED_LOADING, the bar and text for IN_PROCESS, and the start
                        // button for IS_LOADED.
                        when(state){
                            DownloadingState.NEED_LOADING -> {
                                downloadProgress?.visibility = View.GONE
                                downloadText?.visibility = View.GONE
                                download?.visibility = View.VISIBLE
                                start?.visibility = View.GONE
                            }
                            DownloadingState.IN_PROCESS -> {
                                downloadProgress?.visibility = View.VISIBLE
                                downloadText?.visibility = View.VISIBLE
                                // Placeholder text until the first progress value overwrites it.
                                downloadText?.text = "${resources.getString(R.string.downloadingt)}"
                                download?.visibility = View.GONE
                                start?.visibility = View.GONE
                            }
                            DownloadingState.IS_LOADED -> {
                                downloadProgress?.visibility = View.GONE
                                downloadText?.visibility = View.GONE
                                download?.visibility = View.GONE
                                start?.visibility = View.VISIBLE
                            }
                        }
                    }



                })
            }
        }
    }

    override fun onStart(){
        super.onStart()
        // Back press and outside taps cannot dismiss the sheet. Within this class it closes only
        // through the close confirmation or the start button.
        isCancelable = false

        // Full-height sheet with a fixed peek height and transparent background
        val bottomSheet = dialog?.findViewById<View>(R.id.bottom_sheet)
        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        val height = resources.getDimension(R.dimen.marathon_banner_height).toInt()
        // Posted so it runs after layout, once the view sits inside the CoordinatorLayout whose
        // LayoutParams hold the BottomSheetBehavior. Each step uses as?, so any other parent just
        // skips the peek height and background changes.
        view?.post {
            val params = (view?.parent as? View)?.layoutParams as? CoordinatorLayout.LayoutParams
            val behavior = params?.behavior
            val bottomSheetBehavior = behavior as? BottomSheetBehavior<*>
            bottomSheetBehavior?.peekHeight = height
            params?.height = height
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)

            (bottomSheet?.parent as? View)?.let {
                it.setBackgroundColor(Color.TRANSPARENT)
            }

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = layoutInflater.inflate(R.layout.dialog_restored_custom_training, null)
        bindFilter(v)
        return v
    }

    private fun bindFilter(v: View) {
        loadingContainer = v.findViewById(R.id.loading_container)
        mainContainer = v.findViewById(R.id.main_container)
        open = v.findViewById(R.id.open)
        open?.setOnClickListener {
            onOpen?.invoke()
            // Disabling the button after onOpen stops repeated taps from calling it again; the
            // sheet itself stays open.
            open?.isEnabled = false
        }

        close = v.findViewById(R.id.close)
        close?.setOnClickListener {
            activity?.let {
                alertDialog(
                    it,
                    getString(R.string.do_you_want_reset_restored_training),
                    getString(R.string.yes),
                    getString(R.string.no),
                    {
                        // onClose runs before dismiss, so the caller is notified while the
                        // callback is still set, before onDestroy clears it.
                        onClose?.invoke()
                        dismiss()
                    },
                )
            }

        }
        downloadText = v.findViewById(R.id.download_text)
        downloadProgress = v.findViewById(R.id.download_progress)
        download = v.findViewById(R.id.download)
        download = v.findViewById(R.id.download)
        download?.setOnClickListener {
            // Downloads whichever training openLoadingStateDialog supplied. Without one, the view
            // model posts nothing and the state stays unchanged.
            viewModel?.loadAllExercises()
        }
        start = v.findViewById(R.id.start)
        start?.setOnClickListener {
            // Only visible once the files are loaded, so starting reports through onOpen and
            // closes the sheet.
            onOpen?.invoke()
            dismiss()
        }
    }

    /**
     * Needs onCreate and onCreateView to have run first. Before that, viewModel and the containers
     * are null and the call has no effect.
     */
    fun openLoadingStateDialog(item : TrainingItem) {
        viewModel?.training = item
        loadingContainer?.visibility = View.VISIBLE
        mainContainer?.visibility = View.GONE
    }


    override fun onDestroyView() {
        super.onDestroyView()
        close = null
        open = null
    }

    override fun onDestroy() {
        // Releases the caller's lambdas, which may capture the host screen.
        onOpen = null
        onClose = null
        super.onDestroy()
    }
}
