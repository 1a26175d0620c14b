/*
 * Shows a recorded training route on a styled Google map, with a title and value taken from intent
 * extras. onCreate parses the JSON location list and calls bind, which requests the map
 * asynchronously. onMapReady applies the style and waits for the map to load. It then fits the
 * camera to the bounding box of the points and draws a polyline smoothed by Bézier curves over
 * groups of up to four points, capped with start and user pins.
 */
package com.syretra.ou7.screen.training.custom.history

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CustomCap
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomTrainingLocationList
import com.syretra.ou7.screen.base.BaseActivity

class CustomTrainingHistoryMapActivity : BaseActivity(), OnMapReadyCallback {
    companion object {
        fun newInstance(): CustomTrainingHistoryMapActivity {
            return CustomTrainingHistoryMapActivity()
        }
    }

    private var userLocations: List<LatLng> = emptyList()
    private var map: GoogleMap? = null
    private var mapPreview: View? = null
    private var back: ImageView? = null
    private var mainTitle: TextView? = null
    private var main: TextView? = null
    var i: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_custom_training_history_map)
        // The extra_list extra is expected to hold JSON for a CustomTrainingLocationList. Only its
        // userLocations are kept.
        userLocations = Gson().fromJson(intent.getStringExtra("extra_list"), CustomTrainingLocationList::class.java).userLocations
        bind()
    }

    fun bind() {
        (supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment)?.getMapAsync(this)
        mapPreview = findViewById(R.id.map_preview)
        back = findViewById(R.id.back)
        back?.setOnClickListener {
            finish()
        }
        mainTitle = findViewById(R.id.value_name)
        main = findViewById(R.id.value)
        mainTitle?.text = intent.getStringExtra("extra_title")
        main?.text = intent.getStringExtra("extra_name")
    }


    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // Location permissions are requested each time the map is ready with request code 11.
        // Drawing below does not wait for the answer.
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
            ),
            11
        )
        map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json))
        // Camera fitting and drawing run only after the map has loaded, so the map has its size
        // when newLatLngBounds is applied.
        map?.setOnMapLoadedCallback {
            getDirectionPoint(userLocations)
        }
    }

    private fun getDirectionPoint(directionPoint: List<LatLng>) {
        // Builds the south-west and north-east corners from the smallest and largest latitude and
        // longitude. For example, points (1,5) and (3,2) give (1,2) and (3,5). An empty list gives
        // (0,0) for both corners.
        moveCameraTo(
            LatLng(directionPoint.minByOrNull { it.latitude }?.latitude ?: 0.0,
                directionPoint.minByOrNull { it.longitude }?.longitude ?: 0.0), LatLng(directionPoint.maxByOrNull { it.latitude }?.latitude ?: 0.0,
                directionPoint.maxByOrNull { it.longitude }?.longitude ?: 0.0)
        )

        map?.let { drawPolyline(directionPoint, it) }
    }

    private fun drawPolyline(points: List<LatLng>, googleMap: GoogleMap) {
        // The width is 20 pixels, and round joints soften the corners between the many short
        // sampled segments.
        val polylineOptions = PolylineOptions()
            .width(20F).color(ContextCompat.getColor(this, R.color.deep_sky_blue))
            .jointType(JointType.ROUND)

        createMainPoints(points, polylineOptions)

        // The start cap marks the first point of the polyline and the end cap marks the last.
        googleMap.addPolyline(polylineOptions)?.apply {
            startCap = CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_start_pin), 20f)
        }?.apply {
            endCap = CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_user_pin), 20f)
        }
    }

    private fun drawBeziePolyline(points: List<LatLng>, polylineOptions: PolylineOptions) {
        // This takes 101 samples at fractions 0, 0.01 … 1.0, so both end points of each curve are
        // included.
        for (i in 0..100) {
            drawCurve(points, (i) / 100.0) {
                polylineOptions.add(it)
            }
        }
    }

    /**
     * Splits the points into groups that start at indices 0, 3, 6 … and hold up to four points
     * each. Neighbouring groups share an end point, so the curve stays joined. With 6 points the
     * groups are 0–3 (cubic) and 3–5 (quadratic). With 5 points the groups are 0–3 and a straight
     * 3–4. With fewer than two points nothing is added.
     */
    private fun createMainPoints(points: List<LatLng>, polylineOptions: PolylineOptions) {
        var curvePoints: List<LatLng> = emptyList()
        if (points.size > 1) {
            for (i in 1 until points.size step 3) {
                if (i + 1 >= points.size) {
                    curvePoints = listOf(points[i - 1], points[i])
                } else if (i + 2 >= points.size) {
                    curvePoints = listOf(points[i - 1], points[i], points[i + 1])
                } else {
                    curvePoints = listOf(points[i - 1], points[i], points[i + 1], points[i + 2])
                }
                drawBeziePolyline(curvePoints, polylineOptions)
            }
        }
    }

    // Recursively interpolates between neighbouring points until one point of the curve remains
    private fun drawCurve(points: List<LatLng>, fraction: Double, draw: (pnt: LatLng) -> Unit) {
        // This uses de Casteljau's method with plain linear interpolation of latitude and
        // longitude. For example, (0,0) and (2,4) at fraction 0.5 give (1,2).
        if (points.size == 1) {
            draw(points[0])
            return
        }
        // Every slot is filled in the loop, so filterNotNull only changes the list type and drops
        // nothing.
        val nextPoints = arrayOfNulls<LatLng>(points.size - 1)
        for (i in 0 until nextPoints.size) {
            val fromLatitude = points[i].latitude * (1 - fraction) + points[i + 1].latitude * fraction
            val fromLongitude = points[i].longitude * (1 - fraction) + points[i + 1].longitude * fraction
            nextPoints[i] = LatLng(fromLatitude, fromLongitude)
        }
        drawCurve(nextPoints.filterNotNull(), fraction, draw)
    }

    private fun moveCameraTo(latLng1: LatLng, latLng2: LatLng) {
        // The bounds come from the two corners and are padded by 100 pixels. The preview view is
        // hidden once the camera is placed.
        val latLngBounds = LatLngBounds.builder().include(latLng1).include(latLng2).build()
        map?.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100))
        mapPreview?.visibility = View.GONE
    }
}
