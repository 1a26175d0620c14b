/*
 * Shows a bottom sheet that scans for Polar devices, lets the user pick one from a list, connects
 * to it and hands the connected device to the caller. The injected PolarManager drives the flow.
 * Scanning starts once the views are bound. A device-list update swaps the search panel for the
 * chooser panel, and a connection swaps the chooser for the start panel. Selection lives in each
 * PolarDevice's selected flag, and a MotionLayout transition loops to rotate the info subtitles.
 */
package com.syretra.ou7.screen.training.custom.chooser.polar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.activity_readers.polar.PolarDeviceListener
import com.syretra.ou7.activity_readers.polar.PolarManager
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.PolarDevice
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class PolarChooserDialog : BottomSheetDialogFragment(), OnItemClickListener {

    companion object {
        /**
         * The callbacks are assigned as properties on the new instance, not passed through
         * fragment arguments.
         */
        fun getInstance(
            onConnected: (PolarDevice) -> Unit,
            onClose: (() -> Unit)? = null
        ): PolarChooserDialog {
            return PolarChooserDialog().apply {
                this.onConnected = onConnected
                this.onClose = onClose
            }
        }
    }

    @Inject
    lateinit var polarManager: PolarManager
    private var adapterDevices: BaseAdapter<PolarDevice, PolarDeviceViewHolder>? = null
    private var cancel: Button? = null
    private var cancel1: ImageView? = null
    private var cancel2: ImageView? = null
    private var createConnection: Button? = null
    private var startTraining: Button? = null
    private var motionLayout: MotionLayout? = null

    private var list: RecyclerView? = null

    private var contentChooser: ConstraintLayout? = null
    private var contentStar: ConstraintLayout? = null
    private var contentSearch: ConstraintLayout? = null

    private var subtitle: TextView? = null

    private var deviceName: TextView? = null

    private var onClose: (() -> Unit)? = null

    private var onConnected: ((PolarDevice) -> Unit)? = null

    /**
     * Fixes the sheet height to the marathon_banner_height dimension. Peek height and the
     * coordinator params are set in a post, after the view is attached, because only then do its
     * parent and BottomSheetBehavior exist. Both backgrounds are set to color 0, which is
     * transparent.
     */
    override fun onStart() {
        super.onStart()
        val bottomSheet =
            dialog?.findViewById<View>(R.id.design_bottom_sheet)

        bottomSheet?.layoutParams?.height = resources.getDimension(R.dimen.marathon_banner_height).toInt()

        view?.post {
            val parent = view?.parent as? View
            val params = parent?.layoutParams as? CoordinatorLayout.LayoutParams
            val behavior = params?.behavior
            val bottomSheetBehavior = behavior as? BottomSheetBehavior<*>
            bottomSheetBehavior?.peekHeight = resources.getDimension(R.dimen.marathon_banner_height).toInt()
            params?.height = resources.getDimension(R.dimen.marathon_banner_height).toInt()
            bottomSheet?.setBackgroundColor(0)
            (bottomSheet?.parent as? View)?.setBackgroundColor(0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection has to run before bindFilter, which reads the lateinit polarManager.
        App.polarComponent?.inject(this)
        val v = layoutInflater.inflate(R.layout.dialog_polar, null)
        bindFilter(v)
        return v
    }

    private fun bindFilter(v: View) {
        adapterDevices = BaseAdapter(
            R.layout.item_polar_device,
            { view: View -> PolarDeviceViewHolder(view) },
            this
        )

        contentSearch = v.findViewById(R.id.content_polar_search)
        contentChooser = v.findViewById(R.id.content_polar_chooser)
        contentStar = v.findViewById(R.id.content_polar_start)

        deviceName = v.findViewById(R.id.device_name)

        list = v.findViewById<RecyclerView?>(R.id.list)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = adapterDevices
        }

        cancel = v.findViewById(R.id.reset)
        cancel?.setOnClickListener {
            onClose?.invoke()
            dismiss()
        }
        cancel1 = v.findViewById(R.id.close_1)
        cancel1?.setOnClickListener {
            onClose?.invoke()
            dismiss()
        }

        cancel2 = v.findViewById(R.id.close_2)
        cancel2?.setOnClickListener {
            onClose?.invoke()
            dismiss()
        }

        createConnection = v.findViewById(R.id.create_connection)
        createConnection?.setOnClickListener {
            // Connects to the first item flagged selected, and does nothing when none is. Scanning
            // stops as soon as the connection is requested.
            val deviceId = adapterDevices?.itemList?.firstOrNull { it.selected }?.id ?: return@setOnClickListener
            polarManager.connect(deviceId)
            polarManager.stopScan()
        }

        startTraining = v.findViewById(R.id.start_training)
        startTraining?.setOnClickListener {
            // The click is ignored until onDeviceConnected has stored a device.
            connectedDevice?.let {
                onConnected?.invoke(it)
                dismiss()
            }
        }

        // Each list update replaces the adapter's items wholesale. Connecting to a device then
        // hides the chooser and shows the start panel with that device's name.
        polarManager.deviceListener = object  : PolarDeviceListener{
            override fun onDeviceListChange(devices: MutableList<PolarDevice>) {
                adapterDevices?.itemList = devices
                contentSearch?.visibility = View.GONE
                contentChooser?.visibility = View.VISIBLE
            }

            override fun onDeviceConnected(devise: PolarDevice) {
                connectedDevice = devise
                contentChooser?.visibility = View.GONE
                contentStar?.visibility = View.VISIBLE
                deviceName?.text = devise.name
            }
        }

        subtitle = v.findViewById(R.id.subtitle)
        val subtitleList = resources.getStringArray(R.array.polar_info_1)
        subtitle?.text = subtitleList[0]

        motionLayout = v.findViewById(R.id.polar_info_motion)
        motionLayout?.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout?, i: Int, i1: Int) {}
            override fun onTransitionChange(p0: MotionLayout?, p1: Int, p2: Int, p3: Float) {}
            // Each completed transition advances the subtitle and restarts from progress 0, so the
            // animation keeps looping.
            override fun onTransitionCompleted(p0: MotionLayout?, p1: Int) {
                // The subtitle text cycles through the first three entries of polar_info_1. After
                // completions 1, 2 and 3, the index is 1, 2 and 0.
                sliderCount++
                subtitle?.text = subtitleList[sliderCount % 3]
                motionLayout?.progress = 0f
                motionLayout?.transitionToEnd()
            }
            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                i: Int,
                b: Boolean,
                v: Float
            ) {
            }
        })

        polarManager.startScan()
    }

    override fun onPause() {
        super.onPause()
        polarManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        polarManager.onResume()
        // The first transition starts one second after resume. Later ones are chained from
        // onTransitionCompleted.
        Observable.just("").delay(1, TimeUnit.SECONDS).subscribe() {
            motionLayout?.post { motionLayout?.transitionToEnd() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        polarManager.onDestroy()
    }

    /**
     * Keeps a single selection: it clears every flag, sets the tapped one, then redraws the whole
     * list so the checkboxes match.
     */
    override fun onClick(position: Int) {
        adapterDevices?.itemList?.forEach { it.selected = false }
        adapterDevices?.itemList?.get(position)?.selected = true
        adapterDevices?.notifyDataSetChanged()
    }

    /**
     * This counter only grows, and the subtitle index is taken from it modulo 3.
     */
    private var sliderCount = 0
    /**
     * Set by onDeviceConnected and read by the start button.
     */
    private var connectedDevice: PolarDevice? = null
}
