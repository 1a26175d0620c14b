/*
 * Runs a one-page permission flow for device location and reports the outcome to its caller
 * through the activity result. During onCreate, isPermissionGrantedFor checks the current grants
 * and, when any required location permission is missing, appends a PermissionFragment to
 * fragments. displayPager then wraps that list in the pager, and displayDot hides the unused
 * indicator dots, or finishes at once with RESULT_OK when the list is empty. The button requests
 * the current page's permissions; onPermissionsGranted either moves to the next page or finishes
 * with RESULT_OK, while onPermissionsRejected finishes with RESULT_CANCELED. Each finish call here
 * goes through the overridden finish, which plays a slide animation.
 */
package com.syretra.ou7.screen.permissions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BasePermissionActivity
import com.syretra.ou7.screen.utils.PagerAdapter
import com.syretra.ou7.screen.utils.view.NotScrollableViewPager
import com.samsung.android.sdk.healthdata.HealthDataStore

class PermissionLocationActivity : BasePermissionActivity<PermissionSelectionViewModel>() {
    override lateinit var viewModel: PermissionSelectionViewModel
    private var viewPager: NotScrollableViewPager? = null
    private var pagerAdapter: PagerAdapter? = null
    private var dot1: ImageView? = null
    private var dot2: ImageView? = null
    private var dot3: ImageView? = null
    private var dot4: ImageView? = null
    private var dot5: ImageView? = null
    private var healthDataStore: HealthDataStore? = null
    private var nextButton: Button? = null
    /**
     * Pages of the pager, in display order. isPermissionGrantedFor fills it before displayPager
     * and displayDot read it, and both the click handler and onPermissionsGranted index it by the
     * pager's currentItem.
     */
    private var fragments: MutableList<Fragment> = mutableListOf()
    private var GOOGLE_FIT_PERMISSION = "permission.google_fit_permission"
    private var SUMSUNG_HEALTH_PERMISSION = "permission.sumsung_health_permission"


    override fun onCreate(savedInstanceState: Bundle?) {
        // The lateinit viewModel is assigned before super.onCreate, so it is already initialized
        // if the base class's onCreate reads it.
        viewModel = ViewModelProvider(this).get(PermissionSelectionViewModel::class.java)
        setContentView(R.layout.activity_permission_selection)
        super.onCreate(savedInstanceState)
        dot1 = findViewById(R.id.dot1)
        dot2 = findViewById(R.id.dot2)
        dot3 = findViewById(R.id.dot3)
        dot4 = findViewById(R.id.dot4)
        dot5 = findViewById(R.id.dot5)
        viewPager = findViewById(R.id.viewPager)
        nextButton = findViewById(R.id.give_access)
        // Takes the fragment at the pager's current index, which must be a PermissionFragment or
        // the cast throws, and requests its permission list along with the explanatory string. The
        // pager is not moved here, only in onPermissionsGranted.
        nextButton?.setOnClickListener {
            viewPager?.let { pager ->
                askForPermissions((fragments[pager.currentItem] as PermissionFragment).permission, getString(R.string.access_required_for_application_work_correctly))
            }
        }
        // The order matters: fragments must be filled before displayPager hands it to the adapter
        // and before displayDot reads its size.
        isPermissionGrantedFor()
        displayPager()
        displayDot()
    }


    private fun displayPager() {
        nextButton?.visibility = View.VISIBLE
        // The adapter is built on the same fragments list, so the pager shows exactly the pages
        // added by isPermissionGrantedFor. With none added it holds zero pages, and displayDot
        // then finishes the activity.
        pagerAdapter = PagerAdapter(supportFragmentManager, fragments)
        viewPager?.let { pager ->
            pager.setPagingEnabled(false)
            pager.adapter = pagerAdapter
            pager.setCurrentItem(0)
            // Keeps the dot indicator in step with the selected page, including moves made by
            // setCurrentItem in onPermissionsGranted.
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    setDotPosition(position)
                }

            })
        }
    }

    private fun displayDot() {
        // Five dots exist in the layout, and each size from 1 to 4 hides the dots past that count;
        // for example, size 2 hides dot3 to dot5 and leaves two visible. A size above 5 matches no
        // branch, so all five stay visible. isPermissionGrantedFor adds at most one page, so only
        // sizes 0 and 1 arise from this class.
        when (fragments.size) {
            1 -> {
                dot2?.visibility = View.GONE
                dot3?.visibility = View.GONE
                dot4?.visibility = View.GONE
                dot5?.visibility = View.GONE
            }
            2 -> {
                dot3?.visibility = View.GONE
                dot4?.visibility = View.GONE
                dot5?.visibility = View.GONE
            }
            3 -> {
                dot4?.visibility = View.GONE
                dot5?.visibility = View.GONE
            }
            4 -> {
                dot5?.visibility = View.GONE
            }
            0 -> {
                // Nothing left to ask for
                setResult(Activity.RESULT_OK)
                finish();
            }
        }
    }


    private fun isPermissionGrantedFor() {
        if (!isLocationPermissionGranted()) {
            // SDK_INT above P means API 29 or later, where background location is requested as its
            // own permission. On API 28, for example, the list holds only fine and coarse
            // location.
            val permissions = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                arrayListOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            } else {
                arrayListOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )

            }
            // The whole permission list becomes a single page; the click handler later reads this
            // page's permission property to build the request.
            fragments.add(
                PermissionFragment.newInstance(
                    permissions,
                    getString(R.string.permission_location_title), R.drawable.ic_permission_location
                )
            )
        }
    }


    /**
     * Above P, fine, background and coarse location must be granted; otherwise fine and coarse.
     */
    private fun isLocationPermissionGranted(): Boolean {
        // This version test must match the one in isPermissionGrantedFor, so that the check and
        // the requested list cover the same permissions.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        } else {
            checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
    }


    private fun setDotPosition(position: Int) {
        // Only positions 0 to 4 are handled. Each branch marks the dot at that index as selected
        // and the other four as unselected; for example, position 2 selects dot3. Any other
        // position leaves the dots as they were.
        when (position) {
            0 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            1 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            2 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            3 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            4 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
            }
        }
    }


    override fun onPermissionsRejected(name: List<String>) {
        // Any rejection ends the whole flow with RESULT_CANCELED rather than staying on the page
        // or moving to another one.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onPermissionsGranted(name: List<String>) {
        // Above P the pager advances only when background location is among the granted names;
        // on P and below it advances on any grant. Otherwise it stays on the current page.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || name.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            // Moves to the next page while one remains, and otherwise reports success. With one
            // page, currentItem 0 gives 0 + 1 < 1, which is false, so the activity finishes with
            // RESULT_OK. If viewPager is null, nothing happens.
            viewPager?.let { pager ->
                if (pager.currentItem + 1 < fragments.size) {
                    pager.setCurrentItem(pager.currentItem + 1)
                } else {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }


    override fun finish() {
        super.finish()
        // Called after super.finish, so the exit animation replaces the default transition for
        // every finish call in this class, including the result paths above.
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }

    override fun onDestroy() {
        // Disconnects the health store only when the field holds one, since the ?. call skips it
        // while the field is null. This happens before super.onDestroy runs.
        healthDataStore?.disconnectService()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

}
