/*
 * Shows a marathon banner as a bottom sheet whose height equals the screen width, with a cover
 * image and a close button. A caller builds it through getInstance, which packs the values into
 * fragment arguments, and onCreate reads them back before onCreateView binds the views. Binding
 * first reports the banner as viewed through MarathonDialogRepository, then wires the image taps.
 * Type 2 opens MarathonItemActivity for the marathon, and any other type opens the link in another
 * app. Every tap on the image or the close button ends in dismiss.
 */
package com.syretra.ou7.screen.challenge.marathon.banner

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemActivity
import com.syretra.ou7.utils.addImageToView

class MarathonBannerDialog : BottomSheetDialogFragment() {

    companion object {
        fun getInstance(
            id: Int,
            marathonId: Int?,
            marathonCover: String?,
            link: String?,
            type: Int,
            onOpen: (() -> Unit)? = null
        ): MarathonBannerDialog {
            // The values go in the fragment arguments, so a fragment re-created by the framework
            // reads them again in onCreate.
            return MarathonBannerDialog().apply {
                arguments = Bundle().apply {
                    // marathonId is stored only when it is non-null, so a missing key in the
                    // Bundle is what marks null, and onCreate checks for the key instead of
                    // reading 0.
                    marathonId?.let { putInt("marathon_id", it) }
                    putString("marathon_cover", marathonCover)
                    putInt("type", type)
                    putString("link", link)
                    putInt("id", id)
                }
                // onOpen stays on this instance only, since a function cannot go into the Bundle.
                this.onOpen = onOpen
            }
        }
    }

    var onOpen: (() -> Unit)? = null
    var id: Int? = null
    var type: Int? = null
    var marathonId: Int? = null
    var link: String? = null
    var marathonCover: String? = null

    private var repository: MarathonDialogRepository = App.networkComponent.marathonDialogRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getInt returns 0 for a missing key, so containsKey is needed to tell null
            // apart from a real id of 0; type and id have no such check and read 0 when absent.
            marathonId = if (it.containsKey("marathon_id")) it.getInt("marathon_id") else null
            marathonCover = it.getString("marathon_cover")
            type = it.getInt("type")
            link = it.getString("link")
            id = it.getInt("id")
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Committing with state loss allowed means showing after the host saved its state does not
        // throw; any IllegalStateException that still comes from the transaction is ignored, and
        // the dialog is then not shown.
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: java.lang.IllegalStateException) {
        }
    }

    override fun onStart() {
        super.onStart()
        val displaymetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displaymetrics)
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        // The sheet is as tall as the screen is wide
        bottomSheet?.layoutParams?.height = displaymetrics.widthPixels
        // With a 1080 px wide screen, both the sheet height and its peek height become 1080 px.
        val height = displaymetrics.widthPixels

        view?.let {
            // Posted so it runs after layout, when the view has a parent whose CoordinatorLayout
            // params carry the BottomSheetBehavior; setting peekHeight to the full height makes
            // the sheet open showing its whole height.
            it.post {
                val parent = view?.parent as? View
                val params = parent?.layoutParams as? CoordinatorLayout.LayoutParams
                val behavior = params?.behavior
                val bottomSheetBehavior = behavior as? BottomSheetBehavior<*>
                bottomSheetBehavior?.peekHeight = height
                params?.height = height
                // Remove grey boxes in the 4 corners of the BottomSheetView
                bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
                (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = layoutInflater.inflate(R.layout.dialog_marathon_banner, null)
        bindFilter(v)
        return v
    }

    private var close: ImageView? = null
    private var name: TextView? = null
    private var open: Button? = null
    private var logo: ImageView? = null

    private fun bindFilter(v: View) {
        // The viewed report is sent as soon as the view is built, before any tap.
        id?.let { repository.congratulationsViewed(it) }
        image = v.findViewById(R.id.image)
        image?.let { addImageToView(this.marathonCover, it) }
        logo = v.findViewById(R.id.logo)
        open = v.findViewById(R.id.open)
        image?.setOnClickListener {
            // For any type other than 2 the link is opened with ACTION_VIEW; an exception, such as
            // no app to handle it, is ignored and the dialog still closes.
            if (type != 2) {
                if (type == 1) {
                    try {
                        val browserIntent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        startActivity(browserIntent)
                        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                    } catch (e: Exception) {
                    }
                } else {
                    try {
                        val browserIntent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        startActivity(browserIntent)
                        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                    } catch (e: Exception) {
                    }
                }
            } else {
                // Type 2 opens the marathon screen with the extra type "tournament" and marathonId
                // as the id.
                val intent = Intent(context, MarathonItemActivity::class.java)
                intent.putExtra(App.const.extraType, "tournament")
                intent.putExtra(App.const.extraId, marathonId)
                startActivity(intent)
                dismiss()
            }
            dismiss()

        }

        name = v.findViewById(R.id.name)

        close = v.findViewById(R.id.close)
        close?.setOnClickListener {
            dismiss()
        }
    }

    private var image: ImageView? = null
}
