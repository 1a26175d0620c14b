/*
 * Base activity that applies the saved locale, hides its content from screenshots and the
 * recent-apps thumbnail while a pass code is enabled, and turns request failures into dialogs,
 * banners or logout. It registers with the default EventBus in onCreate and unregisters in
 * onDestroy, so a UserLogOutEvent posted anywhere sends every live subclass to the auth screen.
 * Subclasses pass errors to onFailure and may override onRetry.
 */
package com.syretra.ou7.screen.base

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.Banner
import com.syretra.ou7.models.BannerResponse
import com.syretra.ou7.models.OpenPasswordCode
import com.syretra.ou7.models.UserLogOutEvent
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.screen.dialogs.BannerDialog
import com.syretra.ou7.screen.dialogs.RetryListener
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.dialogs.httpErrorDialog
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleActivity
import com.syretra.ou7.utils.updateBaseContextLocale
import me.leolin.shortcutbadger.ShortcutBadger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.HttpException
import java.util.Calendar

abstract class BaseActivity : AppCompatActivity(), RetryListener {

    override fun attachBaseContext(base: Context) {
        // Wrapping the context before the activity is created makes resources resolve in the
        // locale chosen by updateBaseContextLocale.
        super.attachBaseContext(updateBaseContextLocale(base))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy; without this registration onUserLogOutEvent would
        // never be called.
        EventBus.getDefault().register(this)

    }

    override fun onResume() {
        super.onResume()
        showActivityWhenPasCodeOff()
    }

    override fun onPause() {
        // FLAG_SECURE is set as the activity pauses, so its content stays out of the recent-apps
        // thumbnail while any pass code mode other than SWITCHED_OFF is set.
        hideActivityWhenPasCodeOn()
        super.onPause()
    }

    private fun hideActivityWhenPasCodeOn() {
        if (App.prefs.openPasswordCode != OpenPasswordCode.SWITCHED_OFF) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    private fun showActivityWhenPasCodeOff() {
        // Cleared on every resume, so screenshots work whenever the activity is in front; onPause
        // sets the flag again if needed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    open fun onFailure(error: Throwable, retryIfNeeded: (() -> Unit)? = null) {
        val calendar = Calendar.getInstance()
        calendar.time
        // A finishing activity shows no dialogs and triggers no logout.
        if (isFinishing) return

        // Branches are tried top to bottom. For example, status 503 matches the "code ?: 0 > 500"
        // test because elvis binds tighter than >, while status 500 itself and non-HTTP errors
        // (code 0) fall through to the message check and then to the else branch.
        when {
            (error as? HttpException)?.code() == 401 -> {
                // The stored user is cleared before navigating, so the auth screen starts without
                // the old session.
                App.prefs.clearUser()
                onLogOut()
            }
            (error as? HttpException)?.code() == 410 -> {
                // A 410 error body holds a BannerResponse, and its data is shown as a
                // non-cancelable banner. Reading the body here consumes it.
                val responce =
                    Gson().fromJson((error as? HttpException)?.response()?.errorBody()?.string(), BannerResponse::class.java)
                openBanner(responce.data)
            }
            error is UserWarningThrowable -> {
                // A messageId of -1 means there is no string resource, so the exception message is
                // shown instead, or empty text if that is null.
                if (error.messageId != -1) {
                    alertDialog(
                        this,
                        getString(error.messageId),
                        getString(R.string.ok)
                    )
                } else {
                    alertDialog(
                        this,
                        error.message ?: "",
                        getString(R.string.ok)
                    )
                }
            }

            (error as? HttpException)?.code() == 429 -> alertDialog(
                this,
                getString(R.string.error_to_often),
                getString(R.string.ok)
            )

            (error as? HttpException)?.code() ?: 0 > 500 -> alertDialog(
                this,
                getString(R.string.error_server),
                getString(R.string.ok)
            )

            (error.message?.contains("Internal Server Error") == true) -> alertDialog(
                this,
                getString(R.string.error_server),
                getString(R.string.ok)
            )

            else -> {
                // The error body can only be read once
                val errorBody = (error as? HttpException)?.response()?.errorBody()?.string()
                // An HTTP body is shown through httpErrorDialog. Non-HTTP errors and missing
                // bodies fall back to the generic error text.
                if (errorBody != null) httpErrorDialog(
                    this,
                    errorBody,
                    getString(R.string.ok)
                ) else alertDialog(
                    this,
                    getString(R.string.error),
                    getString(R.string.ok)
                )
            }
        }
    }

    private fun openBanner(content: Banner) {

        val bannerDialog = BannerDialog.getInstance(content.id, content.topicId, content.banner, content.link, content.type)
        bannerDialog.isCancelable = false
        // The tag lookup stops a second 410 from stacking another banner dialog while one is
        // already attached.
        if (supportFragmentManager.findFragmentByTag(BannerDialog::class.java.name) == null)
            bannerDialog.show(supportFragmentManager, BannerDialog::class.java.name)
    }


    /**
     * Empty by default, so a retry request does nothing unless a subclass overrides this method.
     */
    override fun onRetry() {
        //override me
    }

    fun resetBadgeCounterOfPushMessages() {
        // Clears the launcher badge count and then cancels all notifications this app has shown.
        ShortcutBadger.removeCount(App.context)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }

    /**
     * Delivered on the main thread, whatever thread posted the event, so the activity can be
     * started directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLogOutEvent(event: UserLogOutEvent) {
        onLogOut()
    }

    private fun onLogOut() {

        val intent = Intent(this, AuthGoogleActivity::class.java)
        // These flags start AuthGoogleActivity in a fresh task and clear the existing one, so Back
        // cannot return to the logged-out user's screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }
}
