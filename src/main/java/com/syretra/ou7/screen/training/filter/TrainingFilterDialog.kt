/*
 * Bottom sheet that lets the user pick training types from a list and one training level from a
 * seek bar, then hands the result to a TrainingFilterDialogListener. getInstance fills the types
 * and levels lists before the fragment is shown. onCreateView binds the views and then calls
 * refreshFilterView, which points the adapter at types and places the seek thumb on the first
 * checked level. Item clicks come back through onClick, which edits types in place, while the seek
 * bar edits the isChecked flags of levels. Apply and reset both pass these same two lists to the
 * listener and dismiss the sheet.
 */
package com.syretra.ou7.screen.training.filter

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.models.training.FilterItem
import com.syretra.ou7.models.training.Filters
import com.syretra.ou7.models.training.copyOf
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import kotlin.collections.firstOrNull

class TrainingFilterDialog : BottomSheetDialogFragment(), OnItemClickListener {

    /**
     * Both lists are edited in place by the clicks and the seek bar, and they are the very lists
     * handed to the listener.
     */
    var types = mutableListOf<FilterItem>()
    var levels = mutableListOf<FilterItem>()

    var listener: TrainingFilterDialogListener? = null

    private var list: RecyclerView? = null
    private var apply: Button? = null
    private var reset: Button? = null
    private var all: TextView? = null
    private var low: TextView? = null
    private var average: TextView? = null
    private var high: TextView? = null
    private var seek: SeekBar? = null
    private var myVib: Vibrator? = null

    /**
     * Progress units between two adjacent levels: level i sits at progress i * 10, and
     * displaySeekBy matches on these multiples.
     */
    private var smoothnessFactor = 10

    private var filterAdapter = TrainingFilterAdapter(this)

    /**
     * Adds the fragment with commitAllowingStateLoss, so a show after the host has saved its state
     * still goes through; an IllegalStateException from the transaction is swallowed and the sheet
     * is simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }

    override fun onStart() {
        super.onStart()

        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)?.also {
            it.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // Subtracted from the measured height, so a content view measured at 1000 px with margin m
        // gets peek height and height 1000 - m; with no view the margin is 0.
        val margin = view?.resources?.getDimension(R.dimen.margin_top_40)?.toInt() ?: 0
        // Sizing has to wait until the sheet has been measured
        view?.post {
            val params = (view?.parent as? View)?.layoutParams as? CoordinatorLayout.LayoutParams
            (params?.behavior as? BottomSheetBehavior<*>)?.setPeekHeight((view?.measuredHeight ?: 0) - margin)
            params?.height = (view?.measuredHeight ?: 0) - margin
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The vibrator may be null, in which case activate does nothing.
        myVib = context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        // bindFilter must run before refreshFilterView, because the refresh works on the seek bar
        // and adapter that bindFilter wires up.
        return layoutInflater.inflate(R.layout.dialog_training_filter, null).also {
            bindFilter(it)
            refreshFilterView()
        }
    }

    private fun bindFilter(v: View) {
        list = v.findViewById<RecyclerView>(R.id.root)?.also {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.adapter = filterAdapter
        }
        apply = v.findViewById(R.id.apply)
        reset = v.findViewById(R.id.reset)

        apply?.setOnClickListener {
            listener?.onApplyClick(Filters(types, levels))
            dismiss()
        }
        // Reset unchecks everything, then checks the first type and the first level before
        // applying; an empty list is left with nothing checked.
        reset?.setOnClickListener {
            types.forEach { item ->
                item.isChecked = false
            }
            levels.forEach { item ->
                item.isChecked = false
            }

            types.firstOrNull()?.also { it.isChecked = true }
            levels.firstOrNull()?.also { it.isChecked = true }

            listener?.onApplyClick(Filters(types, levels))
            dismiss()
        }

        all = v.findViewById(R.id.all)
        low = v.findViewById(R.id.low)
        average = v.findViewById(R.id.average)
        high = v.findViewById(R.id.high)

        seek = v.findViewById(R.id.training_level_seek_bar)
        seek?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, p2: Boolean) {
                displaySeekBy(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Snap to the nearest level step and check the matching level
                seekBar.progress = (Math.round(((seekBar.progress + smoothnessFactor / 2) / smoothnessFactor).toDouble()).toInt() * smoothnessFactor)
                // Example: releasing at 17 gives (17 + 5) / 10 = 2 in integer math, so progress
                // becomes 20 and levelIndex is 2; releasing at 14 gives 1, so progress becomes 10.
                val levelIndex = (seekBar.progress / smoothnessFactor)
                levels.forEach {
                    it.isChecked = false
                }
                // Max is capped in refreshFilterView; with no levels, nothing is checked.
                levels.getOrNull(levelIndex)?.isChecked = true
            }
        })
    }

    private fun refreshFilterView() {
        seek?.also {
            // With three levels the max is 20; one level gives 0, and an empty list gives -10.
            it.max = smoothnessFactor * (levels.size - 1)
            // The thumb goes to the first checked level, so the second of three gives 10; if none
            // is checked, indexOfFirst returns -1 and the value is -10, which displaySeekBy treats
            // as the low range.
            val progress = levels.indexOfFirst { it.isChecked == true }.times(smoothnessFactor)
            it.progress = progress
            displaySeekBy(progress)
        }

        // Hands the types list itself to the adapter, so the edits made in onClick show once the
        // adapter is notified.
        filterAdapter.itemList = types
    }

    /**
     * Branches are tried in order: the exact steps 0, 10, 20 and 30 vibrate and highlight one
     * label, while values between steps only recolour the bar; 30 is matched before 26..30, and
     * anything above 30 matches no branch. For example, 12 gives blue without vibration and 23
     * gives green.
     */
    private fun displaySeekBy(progress: Int) {
        context?.also { context ->
            when (progress) {
                0 -> {
                    activate()
                    all?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    low?.setTextColor(ContextCompat.getColor(context, R.color.white30))
                    average?.setTextColor(ContextCompat.getColor(context, R.color.white30))
                    high?.setTextColor(ContextCompat.getColor(context, R.color.white30))
                    seek?.progressDrawable = ContextCompat.getDrawable(context, R.drawable.seek_bar_progress_blue)
                }

                10 -> {
                    activate()
                    all?.setTextColor(ContextCompat.getColor(context, R.color.white30))
                    low?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    average?.setTextColor(ContextCompat.getColor(context, R.color.white30))
                    high?.setTextColor(ContextCompat.getColor(context, R.color.white30))
                    seek?.progressDrawable = ContextCompat.getDrawable(context, R.drawable.seek_bar_progress_blue)
                }

                in Int.MIN_VALUE..15 -> {
                    seek?.progressDrawable = ContextCompat.getDrawable(context, R.drawable.seek_bar_progress_blue)
                }

                20 -> {
                    activate()
                    all?.setTextColor(ContextCompat.getColor(context, R.color.white30))
                    low?.setTextColor(ContextCompat.getColor(context, R.color.white30))
                    average?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    high?.setTextColor(ContextCompat.getColor(context, R.color.white30))
                    seek?.progressDrawable = ContextCompat.getDrawable(context, R.drawable.seekbar_progress_green)
                }

                in 16..25 -> {
                    seek?.progressDrawable = ContextCompat.getDrawable(context, R.drawable.seekbar_progress_green)
                }

                30 -> {
                    activate()
                    all?.setTextColor(ContextCompat.getColor(context, R.color.white30))
                    low?.setTextColor(ContextCompat.getColor(context, R.color.white30))
                    average?.setTextColor(ContextCompat.getColor(context, R.color.white30))
                    high?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    seek?.progressDrawable = ContextCompat.getDrawable(context, R.drawable.seekbar_progress_red)
                }
                in 26..30 -> {
                    seek?.progressDrawable = ContextCompat.getDrawable(context, R.drawable.seekbar_progress_red)
                }
            }
        }
    }

    /**
     * Buzzes for 100 ms: on API 26 and later it uses a one-shot effect with amplitude 100 out of
     * 255, otherwise the older call that takes only a duration.
     */
    fun activate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            myVib?.vibrate(VibrationEffect.createOneShot(100, 100))
        } else {
            myVib?.vibrate(100)
        }
    }

    override fun onClick(position: Int) {
        // isAll is true only when no type is checked.
        val isAll = types.indexOfFirst { it.isChecked == true } == -1
        // Clicking position 0 always ends with only entry 0 checked: if anything was checked the
        // list is cleared first, and the toggle below then sets entry 0.
        if (position == 0) {
            if (isAll.not()) {
                types.forEach {
                    it.isChecked = false
                }
                filterAdapter.notifyDataSetChanged()
            }
        } else {
            // Any other click unchecks entry 0 and then flips the clicked item, so the other types
            // can be combined freely.
            types[0].also {
                it.isChecked = false
                filterAdapter.notifyItemChanged(0)
            }
        }
        types[position].also {
            // A null flag counts as unchecked, so the first click on such an item sets it to true.
            it.isChecked = !(it.isChecked ?: false)
            filterAdapter.notifyItemChanged(position)
        }
    }

    companion object {
        /**
         * Fills the lists from copyOf of the given filters before the fragment is shown; a null
         * filters argument leaves both lists empty.
         */
        fun getInstance(filters: Filters?, listener: TrainingFilterDialogListener): TrainingFilterDialog {
            return TrainingFilterDialog().apply {
                types.addAll(filters?.types?.copyOf() ?: mutableListOf())
                levels.addAll(filters?.levels?.copyOf() ?: mutableListOf())
                this.listener = listener
            }
        }
    }
}
