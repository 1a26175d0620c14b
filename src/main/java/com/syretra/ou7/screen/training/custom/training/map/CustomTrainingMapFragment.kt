/*
 * Shows a live map of the current custom training next to a main value and three secondary values,
 * all read from the shared CustomTrainingViewModel. bind gets the activity-scoped view model,
 * subscribes to its LiveData flags, looks up the views and asks for the map asynchronously;
 * onMapReady then stores the GoogleMap and draws the route. Each training-data or location update
 * redraws the whole route: the map is cleared, the recorded points are smoothed into Bezier
 * segments by createMainPoints, drawBeziePolyline and drawCurve, and the camera follows the last
 * point. onDestroyView drops the view and map references, and the null-safe calls on them skip
 * work until bind and onMapReady have run.
 */
package com.syretra.ou7.screen.training.custom.training.map

import android.Manifest
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CustomCap
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.CustomTrainingTracking
import com.syretra.ou7.models.training.UserLocation
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.training.custom.training.CustomTrainingActivity
import com.syretra.ou7.screen.training.custom.training.CustomTrainingViewModel

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) in bind hands the map to onMapReady.
 */
class CustomTrainingMapFragment : BaseFragment<CustomTrainingViewModel>(), OnMapReadyCallback {
    override fun getLayoutId(): Int = R.layout.fragment_custom_training_map

    /**
     * Assigned in bind only when activity is non-null, yet the rest of bind and onResume read it
     * directly, so they rely on the fragment being attached when bind runs.
     */
    override lateinit var viewModel: CustomTrainingViewModel

    companion object {
        fun newInstance(): CustomTrainingMapFragment {
            return CustomTrainingMapFragment()
        }
    }

    private var back: ImageView? = null
    private var dataContainer: ConstraintLayout? = null

    private var mainTitle: TextView? = null
    private var main: TextView? = null

    private var firstTitle: TextView? = null
    private var secondTitle: TextView? = null
    private var thirdTitle: TextView? = null

    private var first: TextView? = null
    private var second: TextView? = null
    private var third: TextView? = null

    private var map: GoogleMap? = null
    private var mapFragment: SupportMapFragment? = null

    override fun bind() {
        activity?.let {
            // Using the activity as the ViewModelProvider owner gives this fragment the same view
            // model instance as its host activity.
            viewModel = ViewModelProvider(it).get(CustomTrainingViewModel::class.java)

            // Observers tied to viewLifecycleOwner stop delivering after onDestroyView, which is
            // where the view fields are set to null.
            viewModel.updateHeartRateData.observe(viewLifecycleOwner, {
                if (it) {
                    displayHeartRateItemData()
                }
            })

            viewModel.updateTrainingData.observe(viewLifecycleOwner, {
                if (it) {
                    displayTrainingData()
                    // A training-data refresh also redraws the route and moves the camera, not
                    // just the text values.
                    getDirectionPoint(viewModel.userLocations)
                }
            })

            viewModel.updateTrainingTime.observe(viewLifecycleOwner, {
                if (it) {
                    displayTrainingTime()
                }
            })

            viewModel.updateLocationData.observe(viewLifecycleOwner, {
                // Only nullness matters here; the points drawn always come from
                // viewModel.userLocations, not from the emitted value.
                if (it != null) {
                    getDirectionPoint(viewModel.userLocations)
                }
            })
        }

        // The as? cast yields null if the map child is missing or of another type; getMapAsync is
        // then skipped and no route is ever drawn.
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        mapFragment?.getMapAsync(this)

        dataContainer = view?.findViewById(R.id.data_container)

        back = view?.findViewById(R.id.back)
        back?.setOnClickListener {
            // The persisted userInTraining flag decides whether back returns to the training item
            // screen or simply leaves.
            if (App.prefs.userInTraining) {
                (activity as? CustomTrainingActivity)?.openCustomTrainingItem()
            } else {
                activity?.onBackPressed()
            }
        }

        mainTitle = view?.findViewById(R.id.value_name)
        main = view?.findViewById(R.id.value)
        first = view?.findViewById(R.id.first)
        firstTitle = view?.findViewById(R.id.first_title)
        third = view?.findViewById(R.id.third)
        thirdTitle = view?.findViewById(R.id.third_title)
        second = view?.findViewById(R.id.second)
        secondTitle = view?.findViewById(R.id.second_title)

        // Titles are set once here; later updates rewrite only the second title, in
        // displayHeartRateItemData.
        mainTitle?.text =
                resources.getString(viewModel.customTrainingData.getMainValueTitle())

        firstTitle?.text =
                resources.getString(viewModel.customTrainingData.getFirstTitleForMap())

        secondTitle?.text =
                resources.getString(viewModel.customTrainingData.getSecondTitleForMap())

        thirdTitle?.text =
                resources.getString(viewModel.customTrainingData.getThirdTitleForMap())

        main?.text = viewModel.customTrainingData.getMainValueString()

        displayFirstTrainingData()
    }

    private fun displayHeartRateItemData() {
        secondTitle?.text =
                resources.getString(viewModel.customTrainingData.getSecondTitleForMap())

        second?.text = viewModel.customTrainingData.getSecondValueForMap()
    }

    /**
     * With TIME tracking the time refresh rewrites the main value; for any other tracking mode it
     * rewrites the first value instead.
     */
    private fun displayTrainingTime() {
        when (viewModel.customTrainingData.tracking) {
            CustomTrainingTracking.TIME -> {
                main?.text = viewModel.customTrainingData.getMainValueString()
            }
            else -> {
                first?.text = viewModel.customTrainingData.getFirstValueForMap()
            }
        }
    }

    /**
     * Takes all four values from getData(), whereas displayTrainingData takes only the main value
     * from there and the other three from customTrainingData.
     */
    private fun displayFirstTrainingData() {
        main?.text = viewModel.getData().getMainValueString()
        first?.text = viewModel.getData().getFirstValueForMap()
        second?.text = viewModel.getData().getSecondValueForMap()
        third?.text = viewModel.getData().getThirdValueForMap()
    }

    private fun displayTrainingData() {
        main?.text = viewModel.getData().getMainValueString()
        first?.text = viewModel.customTrainingData.getFirstValueForMap()
        second?.text = viewModel.customTrainingData.getSecondValueForMap()
        third?.text = viewModel.customTrainingData.getThirdValueForMap()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        map?.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                        activity,
                        R.raw.style_json
                )
        )

        // Location permissions are requested each time the map becomes ready.
        activity?.let {
            ActivityCompat.requestPermissions(
                    it, arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            ),
                    11
            )
        }

        // Updates that arrive before the map exists neither draw nor move the camera, because map
        // is still null, so this call catches up with the points already recorded.
        getDirectionPoint(viewModel.userLocations)
    }

    private fun getDirectionPoint(directionPoint: List<LatLng>) {
        map?.let {
            drawPolyline(points = directionPoint, googleMap = it)
        }

        // An empty list leaves the camera alone. A single point moves the camera but draws no
        // line, because createMainPoints needs at least two points.
        directionPoint.lastOrNull()?.let {
            moveCameraTo(latLng = it)
        }
    }

    private fun drawPolylineTrue(points: List<LatLng>, googleMap: GoogleMap) {
        val context: Context = context ?: return

        map?.clear()

        val polyline = PolylineOptions()
        polyline.width(20f)
        polyline.color(ContextCompat.getColor(context, R.color.dark_red))
        polyline.jointType(JointType.ROUND)

        createMainPointsTrue(
                points = points,
                polylineOptions = polyline
        )

        googleMap.addPolyline(polyline)
    }

    private fun createMainPointsTrue(
            points: List<LatLng>,
            polylineOptions: PolylineOptions
    ) {
        if (points.size > 1) {
            for (point in points) {
                polylineOptions.add(point)
            }
        }
    }

    /**
     * Returns early when the fragment is detached. map.clear() removes the previous polyline and
     * anything else on the map, so each call shows only the current route.
     */
    private fun drawPolyline(points: List<LatLng>, googleMap: GoogleMap) {
        val context: Context = context ?: return

        map?.clear()

        val polyline = PolylineOptions()
        polyline.width(20f)
        polyline.color(ContextCompat.getColor(context, R.color.deep_sky_blue))
        polyline.jointType(JointType.ROUND)

        createMainPoints(
                points = points,
                polylineOptions = polyline
        )

        googleMap.addPolyline(polyline).apply {
            // Start and end caps are bitmaps scaled against a reference stroke width of 20, which
            // matches the line width.
            startCap = CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_start_pin), 20f)

            endCap = CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_user_pin), 20f)
        }
    }

    /**
     * Gives 101 samples per group, fractions 0.0 to 1.0 inclusive, so adjacent groups both emit
     * their shared point.
     */
    private val STEPS = 100

    private fun drawBeziePolyline(points: List<LatLng>, polylineOptions: PolylineOptions) {
        // Each fraction is evaluated on the same control points, so the polyline gets the curve's
        // points in order from the group's first point to its last.
        for (i in 0..STEPS) {
            val fraction = i.toDouble() / STEPS
            drawCurve(points, fraction) {
                polylineOptions.add(it)
            }
        }
    }

    // Smooths the track by drawing a Bezier curve over each group of up to four consecutive points
    private fun createMainPoints(
            points: List<LatLng>,
            polylineOptions: PolylineOptions
    ) {
        var arrPoint: List<LatLng> = emptyList()

        if (points.size > 1) {
            // Groups overlap on one point, so the segments join. With 5 points: i=1 uses p0..p3 as
            // a cubic curve, and i=4 hits the first branch and uses p3,p4 as a straight line. With
            // 3 points: i=1 uses p0,p1,p2 as a quadratic curve.
            for (i in 1 until points.size step 3) {
                arrPoint = if (i + 1 >= points.size) {
                    listOf(points[i - 1], points[i])
                } else if (i + 2 >= points.size) {
                    listOf(
                            points[i - 1],
                            points[i],
                            points[i + 1]
                    )
                } else {
                    listOf(
                            points[i - 1],
                            points[i],
                            points[i + 1],
                            points[i + 2]
                    )
                }

                drawBeziePolyline(points = arrPoint, polylineOptions = polylineOptions)
            }
        }
    }

    // Recursive linear interpolation between neighbouring points until one point at the given fraction remains
    private fun drawCurve(points: List<LatLng>, fraction: Double, draw: (LatLng) -> Unit) {

        // Base case: after size-1 reductions a single point remains, which is the curve's position
        // at this fraction.
        if (points.size == 1) {
            draw(points[0])
            return
        }

        // Each pass shrinks the list by one. For example, latitudes 0, 2, 4 at fraction 0.5 become
        // 1, 3, then 2, and longitudes are handled the same way.
        val newPoints: Array<LatLng?> = arrayOfNulls(points.size - 1)
        for (i in newPoints.indices) {
            newPoints[i] = LatLng(
                    (1 - fraction) * points[i].latitude + fraction * points[i + 1].latitude,
                    (1 - fraction) * points[i].longitude + fraction * points[i + 1].longitude
            )
        }

        // Every slot is filled by the loop above, so requireNoNulls does not throw here.
        drawCurve(newPoints.requireNoNulls().toList(), fraction, draw)
    }

    private fun moveCameraTo(latLng: LatLng) {
        // Animates to zoom 19 over 1000 ms with no completion callback, and does nothing while map
        // is null.
        map?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(latLng, 19f),
                1000,
                null
        )
    }

    override fun onResume() {
        super.onResume()
        // Clears the stop-click flag on each return to the screen.
        viewModel.onStopClick.value = false

        if (viewModel.presentableSong.value != null) viewModel.customTrainingItem?.playerOn = true

        // Locations saved in preferences are replayed through onLocationChange so the view model's
        // route is rebuilt after the fragment resumes.
        val unDeletableLocations: List<UserLocation>? = App.prefs.userUnDeletableLocations
        if (unDeletableLocations != null) {
            viewModel.onLocationChange(unDeletableLocations)
        }

        // Refreshes all four values from getData(), since updates may have been missed while the
        // fragment was paused.
        displayFirstTrainingData()
    }

    override fun onDestroyView() {
        back = null
        main = null
        mainTitle = null
        firstTitle = null
        secondTitle = null
        thirdTitle = null
        first = null
        second = null
        dataContainer = null
        third = null

        // The map and map fragment are dropped with the views, so redraws through map?. do nothing
        // until a new onMapReady.
        map = null
        mapFragment = null
        super.onDestroyView()
    }

}
