/*
 * Shows a marathon banner as a non-cancelable bottom sheet whose cover image is the only tap
 * target. A caller builds it with getInstance, which stores the ids, cover URL, link and type
 * straight on the instance, and then calls show. onCreateView inflates the layout, and bindFilter
 * reports the banner as viewed, loads the cover and wires the tap. After layout, onStart sizes the
 * sheet to a square as wide as the screen. A tap runs onOpen first, then opens the marathon item
 * screen for type 2 or sends link to an ACTION_VIEW intent for any other type.
 */
package com.syretra.ou7.screen.dialogs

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
import com.syretra.ou7.screen.challenge.marathon.banner.MarathonDialogRepository
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemActivity
import com.syretra.ou7.utils.addImageToView
import java.io.Serializable

class BannerDialog: BottomSheetDialogFragment() {

    /**
     * Taken from the app-wide network component when the fragment is constructed.
     */
    private var repository: MarathonDialogRepository = App.networkComponent.marathonDialogRepository()

    /**
     * id is passed to congratulationsViewed; marathonId is the target that type 2 opens.
     */
    var id: Int? = null
    var marathonCover: String? = null
    /**
     * Chooses the tap action: 2 opens the marathon screen, and every other value, null included,
     * opens link.
     */
    var type: Int? = null
    var link: String? = null
    private var image: ImageView? = null
    private var logo: ImageView? = null
    private var open: Button? = null
    private var name: TextView? = null
    private var close: ImageView? = null
    var marathonId: Int? = null
    var onOpen: (() -> Unit)? = null

    companion object {

        /**
         * Values are assigned to fields rather than placed in an arguments Bundle. isCancelable
         * false stops back press and outside taps from dismissing the sheet.
         */
        fun getInstance(id:Int,marathonId:Int?,
                        marathonCover: String?,
                        link:String?,
                        type:Int, onOpen: (() -> Unit)? = null): BannerDialog {
            val fragment = BannerDialog()
            fragment.marathonId = marathonId
            fragment.marathonCover = marathonCover
            fragment.type = type
            fragment.link = link
            fragment.id = id
            fragment.onOpen = onOpen
            fragment.isCancelable = false
            return  fragment
        }
    }

    /**
     * Adds the fragment through its own transaction committed with commitAllowingStateLoss, so
     * showing after the host has saved its state does not throw. An IllegalStateException raised
     * anyway is swallowed, and the dialog is then simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (ignored: IllegalStateException) { }
    }

    override fun onStart() {
        super.onStart()
        val metrics = DisplayMetrics()

        // Screen width, not height, sets the sheet size. On a 1080 px wide display the sheet gets
        // a height of 1080 px, making it square.
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.layoutParams?.height = metrics.widthPixels
        // Now, we can manually set its height as soon as it's laid out
        val h = metrics.widthPixels
        // Posted so it runs after layout, when the sheet's parent carries CoordinatorLayout params
        // with the BottomSheetBehavior. Making the peek height equal to the full height shows the
        // whole sheet in the collapsed state.
        view?.post {
            val v = view
            // Now we have access to the layout parameters
            val behavior = ((v?.parent as? View)?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior
            val standardBehavior = behavior as? BottomSheetBehavior<*>
            standardBehavior?.setPeekHeight(h)

            ((v?.parent as? View)?.layoutParams as? CoordinatorLayout.LayoutParams)?.height = h
            // Clears the default sheet backgrounds behind the banner layout.
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without a parent, so the root layout params from the XML are not applied.
        // bindFilter runs before the view is returned.
        val layout = layoutInflater.inflate(R.layout.dialog_marathon_banner, null)
        bindFilter(layout)
        return layout
    }
    private fun bindFilter(v: View) {

        // Reported on every view creation, before anything is shown, and skipped when id is null.
        id?.let { repository.congratulationsViewed(it) }

        image = v.findViewById(R.id.image)
        image?.let {
            addImageToView(marathonCover, it) }
        logo = v.findViewById(R.id.logo)
        open = v.findViewById(R.id.open)
        image?.setOnClickListener {
            // onOpen runs before navigation, whatever the type.
            onOpen?.invoke()

            when(type){
                2 -> {
                    val intent = Intent(context, MarathonItemActivity::class.java)
                    intent.putExtra("extra_type", "tournament")
                    // The cast to Serializable makes putExtra resolve to the Serializable
                    // overload; a null marathonId is stored as null.
                    intent.putExtra("extra_id", marathonId as Serializable?)
                    startActivity(intent)
                }
                1 -> {
                    // Exceptions from parsing or launching, for example when no app handles the
                    // link, are dropped, and the sheet stays open.
                    try {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        startActivity(browserIntent)
                        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                    } catch (e: Exception) {}
                }
                else -> {
                    // Same browser path as type 1, taken for null and for every other type value.
                    try {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        startActivity(browserIntent)
                        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                    } catch (e: Exception) {}
                }
            }
        }
        name = v.findViewById(R.id.name)
        close = v.findViewById(R.id.close)
        // Hidden, so the sheet shows no close control of its own.
        close?.visibility = View.GONE
    }
}
