/*
 * Shows a three-page story sequence, then opens the nutrition creation screen and passes that
 * screen's result back to its own caller. onCreate builds a Momentz from three MomentzView entries
 * and starts it. Momentz calls onNextCalled with each page index, which fills the shared layout
 * from listOfItems, and calls done at the end.
 */
package com.syretra.ou7.momentz

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.stories.StoriesItems
import com.syretra.ou7.screen.base.BaseActivity
import com.syretra.ou7.screen.nutrition.create.NutritionCreateActivity
import com.syretra.ou7.utils.addImageToView

class StoriesActivity : BaseActivity(), MomentzCallback {

    private var container: ConstraintLayout? = null
    private var momentz: Momentz? = null

    /**
     * Page content by index. onNextCalled reads the entry at the given index, so this list must
     * match the views list passed to Momentz, three here.
     */
    private val listOfItems = listOf(
        StoriesItems(
            image = R.drawable.nutrition_first_image,
            title = R.string.nutrition_first_title,
            subtitle = R.string.empty_string
        ),
        StoriesItems(
            image = R.drawable.nutrition_second_image,
            title = R.string.nutrition_second_title,
            subtitle = R.string.empty_string
        ),
        StoriesItems(
            image = R.drawable.nutrition_third_image,
            title = R.string.nutrition_third_title,
            subtitle = R.string.nutrition_third_subtitle
        )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_stories)

        container = findViewById(R.id.container)
        val ctx = this
        val inflater = LayoutInflater.from(ctx)
        // Inflated with no parent. This one view is shared by all three MomentzView entries, so
        // every page reuses it and onNextCalled rewrites its fields.
        val newView = inflater.inflate(R.layout.container_stories, null)
        val mz = MomentzView(newView, 5)
        val mz2 = MomentzView(newView, 5)
        val mz3 = MomentzView(newView, 5)
        // container must already be set by the findViewById above; the !! throws if the layout has
        // no R.id.container.
        momentz = Momentz(ctx, listOf(mz, mz2, mz3), container!!, this)
        momentz?.start()
    }

    /**
     * Called when a momentz subview is shown
     *
     * @param view Momentz subview which is currently showed
     * @param momentz Momentz object
     */

    override fun onNextCalled(view: View, momentz: Momentz, index: Int) {
        // title and subtitle use safe calls, so a missing TextView is skipped. index picks the
        // listOfItems entry: for example, 2 gives the third image, title and subtitle.
        val image = view.findViewById<ImageView>(R.id.image)
        val title = view.findViewById<TextView>(R.id.title)
        val subTitle = view.findViewById<TextView>(R.id.subtitle)
        // Only the second page's title takes a format argument, the current user's name from
        // App.prefs.
        if (index == 1) {
            title?.apply { text = getString(listOfItems[index].title, App.prefs.user?.name) }
        } else {
            title?.apply { text = getString(listOfItems[index].title) }
        }
        subTitle?.apply { text = getString(listOfItems[index].subtitle) }
        addImageToView(listOfItems[index].image, image, null)
    }

    /**
     * Called when all momentz subviews are shown
     */
    override fun done() {
        // Request code 80 starts the nutrition screen, whose outcome comes back through
        // onActivityResult.
        startActivityForResult(Intent(this, NutritionCreateActivity::class.java), 80)
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_for_previous)
    }

    override fun finish() {
        super.finish()
        // Applies the closing animation after every finish, including the one triggered from
        // onActivityResult.
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }

    /**
     * Left empty so the back button cannot leave the story sequence.
     */
    override fun onBackPressed() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For any request code, forwards the child's resultCode and data unchanged to whoever
        // started this activity, then closes it.
        setResult(resultCode, data)
        finish()
    }
}
