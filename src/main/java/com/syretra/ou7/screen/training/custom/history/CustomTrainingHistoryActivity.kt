/*
 * Shows a finished custom training, with a statistics grid, a weather strip, a target-reached
 * badge and, for non-track types, a map with the route drawn as a smoothed curve. The training
 * comes from the intent, either as an id that the view model loads (and then signals through
 * showTraining) or as JSON parsed at once. The view model's LiveData drives the screen:
 * showTraining fills the views, progress enables or disables the buttons, and openShareDialog
 * shows the share dialog. Once the map has loaded, or when displayTraining runs after that, the
 * route in userLocations is drawn and the camera is fitted to its bounding box, which also hides
 * the preview and ends the progress state.
 */
package com.syretra.ou7.screen.training.custom.history

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.CustomTrainingDetailsItem
import com.syretra.ou7.models.training.CustomTrainingLocationList
import com.syretra.ou7.models.training.CustomTrainingType
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.screen.base.BaseActivityWithPermission
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.dialogs.share.ShareImageDialog
import com.syretra.ou7.screen.training.main.weather.WeatherAdapter
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale

class CustomTrainingHistoryActivity : BaseActivityWithPermission<CustomTrainingHistoryViewModel>(), OnMapReadyCallback {

	companion object {
		/**
		 * Request code passed along when onShareTap asks for storage permission.
		 */
		const val STORAGE_PERMISSION_CODE = 1000
	}

	override lateinit var viewModel: CustomTrainingHistoryViewModel
	private var root: NestedScrollView? = null
	private var map: GoogleMap? = null
	private var mapPreview: View? = null
	private var mapButton: Button? = null
	private var mapContainer: CardView? = null
	private var listWeather: RecyclerView? = null
	private var adapterWeather: WeatherAdapter? = null
	private var titleWeather: TextView? = null
	private var listStatistic: RecyclerView? = null
	private var adapterStatistic: BaseAdapter<CustomTrainingDetailsItem, CustomTrainingDetailsViewHolder>? = null
	private var back: ImageView? = null
	private var exit: ImageView? = null
	private var save: Button? = null
	private var share: Button? = null
	private var shareAnim: AnimatedVectorDrawable? = null
	private var targetContainer: ConstraintLayout? = null
	private var targetAchievedImage: ImageView? = null
	private var trainingName: TextView? = null
	private var trainingTarget: TextView? = null
	private var logo: ImageView? = null

	/**
	 * One Calendar reused in displayTraining, set first to the start time and then to the end
	 * time.
	 */
	private var today: Calendar = Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps()))
	/**
	 * Full date-time pattern for the start time; displayTraining replaces it with a time-only
	 * pattern to append the end time.
	 */
	private var formater: SimpleDateFormat = SimpleDateFormat("dd MMMM yyyy. HH:mm", Locale(getLanguageCode()))
	/**
	 * Read from extra_type; true shows the back arrow, false shows the exit button instead.
	 */
	private var isHistory: Boolean = false
	/**
	 * Set by the map's loaded callback so that displayTraining draws the route only on a map that
	 * is ready.
	 */
	private var mapLoaded: Boolean = false

	override fun onCreate(savedInstanceState: Bundle?) {
		// LiveData delivers values only once the lifecycle is at least started, so the views
		// assigned later in onCreate already exist when these observers run.
		viewModel = ViewModelProvider(this).get(CustomTrainingHistoryViewModel::class.java).apply {
			showTraining.observe(this@CustomTrainingHistoryActivity) {
				if (it) {
					root?.visibility = View.VISIBLE
					displayTraining()
				}
			}
			// After an error the share and save buttons are enabled again, so the user can retry.
			getError().observe(this@CustomTrainingHistoryActivity) {
				save?.isEnabled = true
				share?.isEnabled = true
			}
			getInternetError().observe(this@CustomTrainingHistoryActivity) {
				save?.isEnabled = true
				share?.isEnabled = true
			}
			openShareDialog.observe(this@CustomTrainingHistoryActivity) { link ->
				link?.let { this@CustomTrainingHistoryActivity.openShareDialog(it) }
			}
			// Exit and back are disabled along with the action buttons, so the screen cannot be
			// left while work is in progress; a null value changes nothing.
			getProgress().observe(this@CustomTrainingHistoryActivity) { inProgress ->
				inProgress?.let {
					save?.isEnabled = !it
					share?.isEnabled = !it
					exit?.isEnabled = !it
					back?.isEnabled = !it
				}
			}
		}
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_custom_training_history)

		(supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment)?.getMapAsync(this)

		openTrainingFromIntent()

		isHistory = intent.getBooleanExtra("extra_type", false)
		root = findViewById(R.id.root)
		progressContainer = findViewById(R.id.progress_bar_container)
		progressView = findViewById(R.id.progress_bar)
		progressView?.let { addImageToView(R.drawable.ic_logo_loding_gif, it) }
		mapPreview = findViewById(R.id.map_preview)
		mapButton = findViewById(R.id.map_button)
		mapButton?.setOnClickListener {
			openCustomTrainingHistoryMap()
		}
		mapContainer = findViewById(R.id.map_container)
		back = findViewById(R.id.back)
		back?.run {
			visibility = if (isHistory) View.VISIBLE else View.GONE
			setOnClickListener {
				finish()
			}
		}
		exit = findViewById(R.id.exit)
		exit?.run {
			visibility = if (isHistory) View.GONE else View.VISIBLE
			setOnClickListener {
				finish()
			}
		}
		share = findViewById(R.id.share)
		// Share stays disabled until an error, the end of progress or the dismissal of the share
		// dialog enables it again.
		share?.setOnClickListener {
			share?.isEnabled = false
			onShareTap()
		}
		share?.setBackgroundResource(R.drawable.button_gradient_animated)
		// The safe cast gives null if the background is not an AnimatedVectorDrawable, and then no
		// animation starts.
		shareAnim = share?.background as? AnimatedVectorDrawable
		shareAnim?.start()
		targetContainer = findViewById(R.id.target_container)
		targetAchievedImage = findViewById(R.id.target_achieved_image)
		logo = findViewById(R.id.logo)
		trainingName = findViewById(R.id.training_name)
		trainingTarget = findViewById(R.id.training_target)
		titleWeather = findViewById(R.id.title_weather)
		// customTrainingItem is set synchronously only on the JSON path; an item loaded by id is
		// shown again in displayTraining once it arrives.
		targetAchievedImage?.visibility =
				if ((viewModel.customTrainingItem?.result ?: 0f) >= (viewModel.customTrainingItem?.target
						?: 0f))
					View.VISIBLE
				else View.GONE
		initWeatherList()
		initStatisticList()
	}

	private fun openTrainingFromIntent() {
		// -1 means no id was passed; the training then comes as JSON in extra_training.
		intent.getIntExtra("extra_id", -1)
			.takeIf { it != -1 }
			?.also { id ->
				viewModel.getCustomTraining(id)
			}
			?: run {
				// When the extra is absent, Gson returns null for a null string, which leaves
				// customTrainingItem null.
				viewModel.customTrainingItem = Gson().fromJson(intent.getStringExtra("extra_training"), HistoryCustomTrainingItem::class.java)
			}
	}

	private fun displayTraining() {

		share?.visibility = if (viewModel.customTrainingItem?.saveButtonVisible() == true) View.VISIBLE else View.GONE
		// Missing values count as 0, so a result of 4.2 against a target of 5 hides the badge,
		// while an item with neither value shows it (0 >= 0).
		targetAchievedImage?.visibility =
				if ((viewModel.customTrainingItem?.result ?: 0f) >= (viewModel.customTrainingItem?.target
						?: 0f))
					View.VISIBLE
				else View.GONE

		// Track types have no route, so the progress state ends here; for other types it ends in
		// moveCameraTo after the route is drawn.
		when (viewModel.customTrainingItem?.getTypeEnum()) {
			CustomTrainingType.WALK_TRACK,
			CustomTrainingType.RUN_TRACK  -> {
				mapContainer?.visibility = View.GONE
				viewModel.setProgress(false)
			}
			else -> {
				mapContainer?.visibility = View.VISIBLE
				// If the map is not loaded yet, the loaded callback in onMapReady draws the route
				// instead.
				if (mapLoaded) getDirectionPoint(viewModel.userLocations)
			}
		}

		adapterWeather?.itemList = viewModel.customTrainingItem?.weather?.getList()?.toMutableList() ?: mutableListOf()

		// Swaps entries 2 and 3 of the view model's own list in place; a list with fewer than four
		// entries throws IndexOutOfBoundsException.
		Collections.swap(viewModel.trainingDetail, 2, 3)
		adapterStatistic?.itemList = viewModel.trainingDetail

		// Times are in seconds, hence the multiplication by 1000, and the title reads as "<start
		// date and time> - <end time>".
		if (viewModel.customTrainingItem?.startTime != null && viewModel.customTrainingItem?.endTime != null) {
			today.timeInMillis = (viewModel.customTrainingItem?.startTime ?: 0L) * 1000L
			titleWeather?.text = formater.format(today.time)
			formater = SimpleDateFormat(" - HH:mm", Locale(getLanguageCode()))
			today.timeInMillis = (viewModel.customTrainingItem?.endTime ?: 0L) * 1000L
			titleWeather?.text = StringBuilder().apply {
				append(titleWeather?.text ?: "")
				append(formater.format(today.time))
			}.toString()
		}
		viewModel.customTrainingItem?.getTrainingPlusNameByType()?.let {
			trainingName?.text = resources.getString(it)
		}
		trainingTarget?.text = viewModel.customTrainingItem?.getTargetByTracking(this)
		logo?.let { addImageToView(viewModel.customTrainingItem?.getImageCircleColorType(), it) }

	}

	private fun openShareDialog(videoLink: String) {
		// Dismissing the dialog enables share again.
		ShareImageDialog.getInstance(videoLink) {
			share?.isEnabled = true
		}.run { show(supportFragmentManager, tag) }
	}

	private fun onShareTap() {
		// Storage permission is checked only below Android 10 (Q); from Q on, the image is created
		// without asking for it.
		val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			when (viewModel.customTrainingItem?.type) {
				// Types 1 and 2 pass a bitmap snapshot of the map to the image builder, while
				// types 4 and 5 build the image without a map; a null snapshot creates nothing.
				1, 2 -> map?.snapshot { snapshot ->
					snapshot?.let { viewModel.createStreetTrainingShareImage(this, it) }
				}
				4, 5 -> viewModel.createTrackTrainingShareImage(this)
			}
		} else {
			if (arePermissionsGranted(permissions)) {
				when (viewModel.customTrainingItem?.type) {
					1, 2 -> map?.snapshot { snapshot ->
						snapshot?.let { viewModel.createStreetTrainingShareImage(this, it) }
					}
					4, 5 -> viewModel.createTrackTrainingShareImage(this)
				}
			} else {
				// After the permission is granted, onPermissionsGranted calls onShareTap again.
				requestPermissionsCompat(permissions, STORAGE_PERMISSION_CODE)
			}
		}
	}

	private fun initWeatherList() {
		// Weather items ignore clicks.
		adapterWeather = WeatherAdapter(object : OnItemClickListener {
			override fun onClick(position: Int) {}
		})
		listWeather = findViewById(R.id.list_weather)
		listWeather?.run {
			layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
			adapter = adapterWeather
		}
	}

	private fun initStatisticList() {
		adapterStatistic = BaseAdapter(R.layout.item_custom_training_details, { CustomTrainingDetailsViewHolder(it) })
		listStatistic = findViewById(R.id.list_statistic)
		listStatistic?.run {
			// Two statistic cells per row.
			layoutManager = GridLayoutManager(context, 2)
			adapter = adapterStatistic
		}
	}

	override fun onMapReady(googleMap: GoogleMap) {
		this.map = googleMap
		ActivityCompat.requestPermissions(
			this,
			arrayOf(
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION
			),
			11
		)
		map?.setMapStyle(
			MapStyleOptions.loadRawResourceStyle(
				this,
				R.raw.style_json
			)
		)
		map?.setOnMapClickListener {
			openCustomTrainingHistoryMap()
		}
		// Fires once the map tiles have rendered; the route and the camera fit are done here
		// because a bounds camera move needs a laid-out map.
		map?.setOnMapLoadedCallback {
			mapLoaded = true
			getDirectionPoint(viewModel.userLocations)
		}
	}

	private fun openCustomTrainingHistoryMap() {
		Intent(this, CustomTrainingHistoryMapActivity::class.java).run {
			// The route goes to the full-screen map as JSON in a CustomTrainingLocationList.
			putExtra("extra_list", Gson().toJson(CustomTrainingLocationList(viewModel.userLocations)))
			putExtra("extra_name", viewModel.customTrainingItem?.getUserResultByTrackingString() ?: "")
			putExtra("extra_title", getString(viewModel.customTrainingItem?.getTrackingNamePlusMeasurement() ?: 0))
			startActivity(this)
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
		}
	}

	private fun getDirectionPoint(directionPoint: List<LatLng>) {
		map?.let { drawPolyline(directionPoint, it) }
		// Bounding box of the route: points (45.1, 19.8) and (45.3, 19.6) give a south-west corner
		// of (45.1, 19.6) and a north-east corner of (45.3, 19.8); an empty list puts both corners
		// at (0, 0).
		val south = directionPoint.minByOrNull { it.latitude }?.latitude ?: 0.0
		val west = directionPoint.minByOrNull { it.longitude }?.longitude ?: 0.0
		val north = directionPoint.maxByOrNull { it.latitude }?.latitude ?: 0.0
		val east = directionPoint.maxByOrNull { it.longitude }?.longitude ?: 0.0
		val southWest = LatLng(south, west)
		val northEast = LatLng(north, east)
		moveCameraTo(southWest, northEast)
	}

	private fun drawPolyline(points: List<LatLng>, googleMap: GoogleMap) {
		val options = PolylineOptions().apply {
			width(20f)
			color(ContextCompat.getColor(this@CustomTrainingHistoryActivity, R.color.deep_sky_blue))
			jointType(JointType.ROUND)
			createMainPoints(points, this)
		}
		// Clearing first keeps repeated draws from stacking polylines on top of each other.
		map?.clear()
		googleMap.addPolyline(options)?.apply {
			// Pin images mark the first and the last point of the route.
			startCap = CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_start_pin), 20f)
			endCap = CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_user_pin), 20f)
		}
	}

	/**
	 * Samples the curve at the 101 fractions 0.00 to 1.00, adding 101 points per group.
	 */
	private fun drawBeziePolyline(points: List<LatLng>, polylineOptions: PolylineOptions) {
		(0..100).forEach { index ->
			drawCurve(points, index / 100.0) { point ->
				polylineOptions.add(point)
			}
		}
	}

	private fun createMainPoints(points: List<LatLng>, polylineOptions: PolylineOptions) {
		var neighborsPoints = listOf<LatLng>()
		if (points.size > 1) {
			// i runs 1, 4, 7, … and each group begins at points[i - 1], so groups share their end
			// points, e.g. with 6 points: [0,1,2,3], then [3,4,5]; with 5 points the last group is
			// [3,4]. A Bézier curve passes through its first and last points, so the pieces join.
			// One point or none adds nothing.
			for (i in 1 until points.size  step 3) {
				neighborsPoints = 
					if (i + 1 >= points.size) {
						listOf(points[i - 1], points[i])
					} else if (i + 2 >= points.size) {
						listOf(points[i - 1], points[i], points[i + 1])
					} else {
						listOf(points[i - 1], points[i], points[i + 1], points[i + 2])
					}
				drawBeziePolyline(neighborsPoints, polylineOptions)
			}
		}
	}

	// De Casteljau step: interpolates neighbouring points until a single point remains
	private fun drawCurve(points: List<LatLng>, fraction: Double, draw: (LatLng) -> Unit) {
		// A single point left is the curve point for this fraction.
		if (points.size == 1) {
			draw(points[0])
			return
		}
		// Each pass interpolates neighbouring pairs at the fraction, leaving one point fewer, so 4
		// points take three passes to reach one.
		val neighborsPoints =
			(0 until points.size - 1).map { index ->
				LatLng(
					points[index].latitude * (1 - fraction) + points[index + 1].latitude * fraction,
					points[index].longitude * (1 - fraction) + points[index + 1].longitude * fraction
				)
			}
		drawCurve(neighborsPoints, fraction, draw)
	}

	private fun moveCameraTo(latLng1: LatLng, latLng2: LatLng) {
		val latLngBounds: LatLngBounds = LatLngBounds.Builder()
			.include(latLng1)
			.include(latLng2)
			.build()
		// The bounds are fitted with 100 px padding.
		map?.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100))
		mapPreview?.visibility = View.GONE
		viewModel.setProgress(false)
	}

	override fun finish() {
		super.finish()
		// Every exit path goes through finish, so the in-training flag is always cleared when the
		// screen closes.
		App.prefs.userInTraining = false
		overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
	}

	// Handle permissions
	////////////////////////////////////////////////////////////////////////////////////////////////
	private fun arePermissionsGranted(permissions: Array<String>): Boolean {
		for (permission in permissions) {
			// Stops at the first permission that is not granted.
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false
			}
		}
		return true
	}

	private fun requestPermissionsCompat(permissions: Array<String>, requestCode: Int) {
		// The base class's askForPermissions makes the request and shows the rationale string.
		askForPermissions(
			permissions.toList(),
			getString(R.string.access_required_for_application_work_correctly)
		)
	}

	override fun onPermissionsGranted(permissions: List<String>) {
		// Retries sharing once storage permission has been granted.
		if (Manifest.permission.WRITE_EXTERNAL_STORAGE in permissions) {
			onShareTap()
		}
	}

	override fun onPermissionsRejected(permissions: List<String>) {}
}
