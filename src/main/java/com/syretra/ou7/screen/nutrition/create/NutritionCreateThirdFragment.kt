/*
 * Drives the third step of nutrition program creation: an animated arc shows progress while the
 * activity-scoped NutritionCreateViewModel creates the program, then completes to 100% and opens
 * the nutrition main screen, or shows an error. The start signal launches a 100 ms ticker that
 * raises progres by 2 per tick and stops moving the arc above 75 until success arrives. Success
 * then swaps in a second ticker that finishes the arc, vibrates and closes the activity. Both
 * tickers share the timeSubject slot and the progres counter, so each start disposes the previous
 * ticker first.
 */
package com.syretra.ou7.screen.nutrition.create

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.hookedonplay.decoviewlib.DecoView
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleActivity
import com.syretra.ou7.screen.nutrition.create.dialog.NutritionErrorDialog
import com.syretra.ou7.screen.nutrition.create.dialog.NutritionErrorListener
import com.syretra.ou7.screen.nutrition.main.NutritionMainActivity
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.utils.addImageToView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.Subject
import retrofit2.HttpException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

class NutritionCreateThirdFragment : BaseFragment<NutritionCreateViewModel>(),
    NutritionErrorListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_nutrition_create_third
    }

    private var userAvatarContainer: CardView? = null
    private var userAvatarName: TextView? = null
    private var userAvatar: ImageView? = null
    private var step: TextView? = null
    private var percent: TextView? = null
    private var decoView: DecoView? = null
    /**
     * Index returned by DecoView.addSeries for the single arc; every moveTo call uses it to
     * address that series.
     */
    private var series: Int? = null
    /**
     * Percent shown on the arc. Each tick of either ticker adds 2, and retry or cancel resets it
     * to 0. The observers compare it with 17 and 75 to decide whether to act at once.
     */
    private var progres = 0f
    /**
     * The running ticker subscription, if any. The tickers, onPause and the error paths dispose
     * and clear it, so at most one ticker updates progres.
     */
    private var timeSubject: Disposable? = null

    private var myVib: Vibrator? = null

    override lateinit var viewModel: NutritionCreateViewModel

    override fun bind() {
        myVib = activity?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

        activity?.let {
            // Using the activity as owner lets this fragment share the view model, and its
            // creation results, with other fragments of the same activity.
            viewModel = ViewModelProvider(it)[NutritionCreateViewModel::class.java]
            viewModel.nutritionCreationError.observe(viewLifecycleOwner, { error ->
                if (error != null && progres >= 17) {
                    timeSubject?.dispose()
                    timeSubject = null
                    onError(error)
                }
            })
            viewModel.nutritionCreationSuccess.observe(viewLifecycleOwner, { success ->
                if (success == true && progres >= 75) {
                    finish25OfProgress()
                }
            })
            viewModel.nutritionStartProgress.observe(viewLifecycleOwner, { success ->
                if (success)
                    startProgress()
            })
        }
        userAvatarContainer = view?.findViewById(R.id.user_avatar_container)
        userAvatarContainer?.setOnClickListener {
            openProfileActivity()
        }
        userAvatarName = view?.findViewById(R.id.user_avatar_name)
        userAvatar = view?.findViewById(R.id.user_avatar)
        step = view?.findViewById(R.id.step)
        step?.text = getString(R.string.step_capital_whit_num, 3)
        percent = view?.findViewById(R.id.percent)
        decoView = view?.findViewById(R.id.dynamicArcView)
        // Clearing first drops any series from an earlier bind, so addSeries below yields the only
        // arc.
        decoView?.executeReset()
        decoView?.deleteAll()
        val seriesItem1: SeriesItem = SeriesItem.Builder(Color.parseColor("#0080ff"), Color.parseColor("#00db59"))
            .setRange(0f, 100f, 0f)
            .setInterpolator(interpolator)
            .setLineWidth(55f)
            .setSpinDuration(1000)
            .setSpinClockwise(true)
            .setShowPointWhenEmpty(false)
            .setCapRounded(true)
            .setShadowColor(Color.parseColor("#19000000"))
            .build()
        decoView?.setVertGravity(DecoView.VertGravity.GRAVITY_VERTICAL_FILL)
        decoView?.setHorizGravity(DecoView.HorizGravity.GRAVITY_HORIZONTAL_FILL)
        series = decoView?.addSeries(seriesItem1)
    }

    private fun activate() {
        // VibrationEffect exists from API 26; older devices use the duration-only call. Both
        // vibrate for 100 ms, the newer one at amplitude 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            myVib?.vibrate(
                VibrationEffect.createOneShot(
                    100, 100
                )
            )
        else {
            myVib?.vibrate(100)
        }
    }

    override fun onResume() {
        super.onResume()
        userAvatar?.let { userImage ->
            userAvatarName?.let {
                // Shows initials from the first letters of name and surname, each empty when
                // missing.
                it.text = "${App.prefs.user?.name?.firstOrNull() ?: ""}${
                    App.prefs.user?.surname?.firstOrNull()
                        ?: ""
                }"
            }
            userImage.visibility = if (App.prefs.user?.avatar != null) {
                addImageToView(App.prefs.user?.avatar, userImage)
                View.VISIBLE
            } else
                View.GONE
        }
    }

    private fun openProfileActivity() {
        this@NutritionCreateThirdFragment.startActivity(
            Intent(
                activity,
                ProfileActivity::class.java
            )
        )
        activity?.overridePendingTransition(
            R.anim.slide_in_up,
            R.anim.slide_out_for_previous
        )
    }

    /**
     * Initialized during construction, so it exists before bind builds the series item that uses
     * it.
     */
    private var interpolator: DecelerateInterpolator = DecelerateInterpolator()

    // Animates the progress up to 75% while the program is being created
    private fun startProgress() {
        timeSubject?.dispose()
        timeSubject = null
        // The first tick comes 500 ms after subscribing, then one every 100 ms. From 0, ticks at 0
        // to 74 move the arc, and the 39th tick, at 76, arrives about 4.3 s in.
        timeSubject = Subject.interval(0, 100, TimeUnit.MILLISECONDS)
            .delaySubscription(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    // A success value of false counts as failure. The error shown is the view
                    // model's current error value, so no dialog appears if that value is null.
                    if (progres >= 17 && viewModel.nutritionCreationSuccess.value == false) {
                        timeSubject?.dispose()
                        timeSubject = null
                        viewModel.nutritionCreationError.value?.let { error -> onError(error) }
                    } else
                        if (progres <= 75) {
                            percent?.text = "${progres.toInt()}%"
                            series?.let { index -> decoView?.moveTo(index, progres) }
                        } else {
                            if (viewModel.nutritionCreationSuccess.value == true)
                                finish25OfProgress()
                        }
                    // Runs on every tick, including the one that disposes the ticker.
                    progres += 2.0f
                }, {

                }
            )
    }

    // Completes the progress, vibrates and opens the nutrition main screen
    private fun finish25OfProgress() {
        timeSubject?.dispose()
        timeSubject = null
        // There is no initial delay here. Starting from 76, ticks at 76 to 100 move the arc, 102
        // vibrates, 104 to 110 do nothing, and 112 finishes, about 1.8 s later. If progres is
        // already above 110, the first tick finishes.
        timeSubject = Subject.interval(0, 100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (progres < 102) {
                    percent?.text = "${progres.toInt()}%"
                    series?.let { index -> decoView?.moveTo(index, progres) }
                } else
                    if (progres == 102f) {
                        activate()
                    } else
                        if (progres > 110) {
                            timeSubject?.dispose()
                            timeSubject = null
                            onShowClick()
                            activity?.setResult(82)
                            activity?.finish()
                            activity?.overridePendingTransition(
                                R.anim.slide_out_for_previous,
                                R.anim.slide_out_for_previous
                            )
                        }

                progres += 2.0f
            }
    }

    /**
     * A 401 clears the stored user and replaces the task with the Google sign-in screen.
     * UnknownHostException and ConnectException get the internet variant of the dialog, and any
     * other error gets the general one.
     */
    private fun onError(error: Throwable) {
        if (error is HttpException && error.code() == 401) activity?.let {
            App.prefs.clearUser()
            val intent = Intent(activity, AuthGoogleActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            activity?.overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_for_previous
            )
            it.finish()
        }
        else
            when (error) {
                is UnknownHostException, is ConnectException -> openErrorDialog(true)
                else -> openErrorDialog(false)
            }
    }

    private fun openErrorDialog(isInternetError: Boolean) {
        val dialog =
            NutritionErrorDialog()
        // Setting the listener before show lets the dialog report retry or cancel back to this
        // fragment.
        dialog.internetError = isInternetError
        dialog.listener = this
        dialog.show(childFragmentManager, "InternetErrorDialog")
    }

    private fun onShowClick() {
        val intent = Intent(context, NutritionMainActivity::class.java)
        intent.putExtra("extra_first", true)
        startActivity(intent)
        activity?.overridePendingTransition(
            R.anim.slide_out_for_previous,
            R.anim.slide_out_for_previous
        )
    }

    override fun onPause() {
        // Disposing here stops the ticker but leaves progres at its current value.
        timeSubject?.dispose()
        timeSubject = null
        super.onPause()
    }

    override fun onRetryCreation() {
        // Restarts from zero: the arc animates back over 500 ms while the view model creates the
        // program again.
        progres = 0f
        series?.let { index -> decoView?.moveTo(index, 0f, 500) }
        viewModel.createProgram()
    }

    override fun onCancel() {
        // Clears the chosen type before switching back with setStep(1).
        progres = 0f
        viewModel.nutritionCreate.type = null
        viewModel.setStep(1)
    }
}
