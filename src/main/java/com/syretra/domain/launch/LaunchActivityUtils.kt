package com.syretra.domain.launch

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.syretra.domain.C
import com.syretra.domain.log.dd

/**
 * Decides which screen to open on launch; the implementing class handles each case
 */
interface LaunchActivityUtils {

    val constant: C //keys of intent extras and notification types

     /**
     * If user logged into application return true, otherwise false
     */
    fun caseIsLogged(): Boolean
    
    /**
     * handle logged case with landing user to their activity
     */
    fun handleIfLogged()

    /**
     * If the application has been opened before, return true
     */
    fun caseIsNotFirstTime(): Boolean

    /**
     * if it isn't first time, then navigate user to appropriate activity
     */
    fun handleIfNotFirstTime()

    /**
     * if no language has been selected yet
     */
    fun caseLanguageEmpty(): Boolean

    /**
     * if no language is selected, force to select language
     */
    fun handleIfLanguageIsEmpty()

    /**
     * as default case
     */
    fun handleIfDefaultCase()

    /**
     * if it's a main action
     */
    fun handleIfActionIsMain()

    /**
     * news link handled
     */
    fun handleIfLinkIsNews(slack: String?)

    /**
     * marathon link handled
     */
    fun handleIfLinkIsMarathon(slack: String?)

    /**
     * tournament link
     */
    fun handleIfLinkIsTournament(slack: String?)

    /**
     * received notification with extra data handled
     */
    fun handleIfNotification(id: Int? = null, type: String? = null, banner: String? = null, bannerText: String? = null, link: String? = null)

    /**
     * on error received while doing some checkers
     */
    fun onErrorReceived(error: Throwable){
        // The default only logs the error; it does not rethrow it.
        dd(error.toString(), TAG, true)
    }

    /**
     * open next activity depending on current conditions
     */
    fun AppCompatActivity.openNextActivity() {
        // This branch runs only for a launcher ACTION_MAIN start on a task that is not the root,
        // and it skips every check below.
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action != null && intent.action == Intent.ACTION_MAIN) {
            dd("when action is main and task is not root", TAG)
            handleIfActionIsMain()
        } else {
            // The first matching case wins, so language selection comes before links, pushes and
            // the login check.
            when {
                caseLanguageEmpty() -> {
                    dd("when language is not selected yet", TAG)
                    handleIfLanguageIsEmpty()
                }

                // a link opened the app; links of other kinds are ignored
                intent.data != null -> {
                    val data = intent.data
                    when {
                        // Paths are matched with contains, in this order, so "/m/news" contains
                        // "/n" and goes to news rather than marathon.
                        data != null && data.path != null && data.path!!.contains("/n") -> {
                            dd("when news' link is selected", TAG)
                            handleIfLinkIsNews(intent.data?.path)
                        }

                        data != null && data.path != null && data.path!!.contains("/m") -> {
                            dd("when marathon's link is selected", TAG)
                            // Only the marathon handler gets a trimmed path: "/m/42" becomes "42".
                            // News and tournament handlers get the whole path.
                            handleIfLinkIsMarathon(intent.data?.path?.replace("/m/",""))
                        }

                        data != null && data.path != null && data.path!!.contains("/t") -> {
                            dd("when tournament's link is selected", TAG)
                            handleIfLinkIsTournament(intent.data?.path)
                        }
                    }
                }

                // The id extra must parse as an Int; a non-numeric value throws
                // NumberFormatException here.
                intent.extras?.get(constant.id)?.toString()?.toInt() != null -> {
                    dd("when push is received", TAG)
                    val id = intent.extras?.get(constant.id)?.toString()?.toInt()
                    // A missing or unknown type becomes an empty string, never null.
                    val type = when(intent.extras?.get(constant.type)?.toString()){
                        constant.nutrition -> constant.nutrition
                        constant.news -> constant.news
                        constant.tournament -> constant.tournament
                        constant.marathon -> constant.marathon
                        else -> ""
                    }
                    val banner = intent.extras?.get(constant.banner)?.toString()
                    val bannerText = intent.extras?.get(constant.bannerText)?.toString()
                    val link = intent.extras?.get(constant.link)?.toString()
                    handleIfNotification(id, type, banner, bannerText, link)
                }

                // Login is checked only when there is no link and no push id.
                caseIsLogged() -> {
                    dd("when logged", TAG)
                    handleIfLogged()
                }

                caseIsNotFirstTime() -> {
                    dd("when not first time and opening auth with google", TAG)
                    handleIfNotFirstTime()
                }

                else -> {
                    dd("when ordinary case", TAG)
                    handleIfDefaultCase()
                }
            }
        }
    }

    companion object {
         const val TAG = "LaunchActivityUtils"
    }
}
