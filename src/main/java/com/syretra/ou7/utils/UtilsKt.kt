/*
 * Formats durations given in milliseconds, seconds or minutes as zero-padded clock strings or as
 * text with unit letters chosen by App.prefs.language, and picks string resource ids for counted
 * nouns by rules on a value's last one and two digits. It also turns URLs into flat file names
 * inside the app's files directory and checks them there, builds base64 header values and ids from
 * double MD5 hex digests, and applies the preferred language's locale to a Context. Functions that
 * depend on language read App.prefs at each call, so App must be initialised before they run. The
 * weekday helpers renumber Calendar days so Monday is 1 and Sunday is 7.
 */
package com.syretra.ou7.utils

import android.annotation.TargetApi
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.util.Base64
import com.syretra.domain.models.Language
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import okio.internal.commonAsUtf8ToByteArray
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale

/**
 * Null gives "00:00". Otherwise whole seconds are split into minutes and seconds, and minutes do
 * not wrap at an hour: 3_725_000 ms becomes 3725 s and then "62:05". Fractions of a second are
 * truncated.
 */
fun createTimeMinutsFrom(millis: Long?): String {
    var finish = "00:00"
    millis?.let {
        // The Long is divided before toInt, so only the count of seconds has to fit in an Int.
        val totalSeconds = (millis / 1000).toInt()
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        finish = "${String.format("%02d", minutes)}:${String.format("%02d", seconds)}"
    }
    return finish
}

/**
 * Gives the same output as the Long overload for Int input, for example 65_000 becomes "01:05".
 */
fun createTimeMinutsFrom(millis: Int?): String {
    var finish = "00:00"
    millis?.let {
        val totalSeconds = millis / 1000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        finish = "${String.format("%02d", minutes)}:${String.format("%02d", seconds)}"
    }
    return finish
}

/**
 * Shows hours and minutes and drops seconds. Null or non-positive input keeps the placeholder. For
 * example, 5_400_000 ms is 5400 s, which gives 90 minutes and 1 hour, shown as "01:30" because
 * minutes wrap with % 60.
 */
fun createTimeHoursFrom(
    millis: Long?,
    placeholder: String = "00:00"
): String {
    var finish = placeholder
    millis?.let {
        if (millis > 0) {
            val totalSeconds = (millis / 1000).toInt()
            val minutes = totalSeconds / 60
            val hours = totalSeconds / 3600
            finish =
                "${String.format("%02d", hours)}:${String.format("%02d", minutes % 60)}"
        }
    }
    return finish
}


/**
 * Null keeps the placeholder, but zero and negative values are still formatted; 135 gives "02:15".
 * Above 1000 hours the hour count is divided by 1000 with integer truncation and marked with K, so
 * 61_200 minutes is 1020 hours, shown as "1K:00".
 */
fun createTimeHoursFromMinuts(
    minuts: Int?,
    placeholder: String = "00:00"
): String {
    var finish = placeholder
    minuts?.let {
        val minutes = minuts % 60
        var hours = minuts / 60
        if (hours > 1000) {
            hours /= 1000
            finish = "${hours}K:${String.format("%02d", minutes)}"
        } else {
            finish = "${String.format("%02d", hours)}:${String.format("%02d", minutes)}"
        }
    }
    return finish
}

/**
 * Works like createTimeHoursFrom but takes seconds, so 3_660 gives "01:01" and seconds are
 * dropped.
 */
fun createTimeHoursFromSecond(
    second: Int?,
    placeholder: String = "00:00"
): String {
    var finish = placeholder
    second?.let {
        if (second > 0) {
            val minutes = second / 60
            val hours: Int = minutes / 60
            finish =
                "${String.format("%02d", hours)}:${String.format("%02d", minutes % 60)}"
        }
    }
    return finish
}

/**
 * Adds a seconds field: 3_725 gives 62 minutes and 1 hour, shown as "01:02:05".
 */
fun createTimeHoursSecondFromSecond(
    second: Int?,
    placeholder: String = "00:00:00"
): String {
    var finish = placeholder
    second?.let {
        if (second > 0) {
            val minutes = second / 60
            val hours: Int = minutes / 60
            finish =
                "${String.format("%02d", hours)}:${
                    String.format(
                        "%02d",
                        minutes % 60
                    )
                }:${String.format("%02d", second % 60)}"
        }
    }
    return finish
}

/**
 * Unit letters depend on the language, and any value other than EN or UZ uses Cyrillic letters.
 * Null or non-positive input returns the zero form built from those letters. For example, 5400
 * with EN gives "01h30m".
 */
fun createTimeHoursWithLatersFromSecond(second: Int?): String {
    val hourWord = when (App.prefs.language) {
        Language.EN -> "h"
        Language.UZ -> "s"
        else -> "ч"
    }
    val minWord = when (App.prefs.language) {
        Language.EN -> "m"
        Language.UZ -> "d"
        else -> "м"
    }

    var finish = "00${hourWord}00${minWord}"
    second?.let {
        if (second > 0) {
            val minutes = second / 60
            val hours: Int = minutes / 60
            finish = "${String.format("%02d", hours)}${hourWord}${
                String.format(
                    "%02d",
                    minutes % 60
                )
            }${minWord}"
        }
    }
    return finish
}


/**
 * Returns "0" for null or non-positive input. A month is a fixed 2_628_000 seconds. Hours, minutes
 * and seconds are taken from the remainder within a day, independent of the month remainder.
 * Example: 90_061 gives 0 months, 1 day, 1 hour, 1 minute and 1 second, shown as "1d 01h 01m" in
 * EN.
 */
fun createStringTimeTextFromSecond(second: Int?): String {
    val monthWord = when (App.prefs.language) {
        Language.EN -> "m"
        Language.UZ -> "o"
        else -> "м"
    }
    val dayWord = when (App.prefs.language) {
        Language.EN -> "d"
        Language.UZ -> "k"
        else -> "д"
    }
    val hourWord = when (App.prefs.language) {
        Language.EN -> "h"
        Language.UZ -> "s"
        else -> "ч"
    }
    val minWord = when (App.prefs.language) {
        Language.EN -> "m"
        Language.UZ -> "d"
        else -> "м"
    }
    val secWord = when (App.prefs.language) {
        Language.EN, Language.UZ -> "s"
        else -> "с"
    }
    second?.let {
        if (second > 0) {
            val months = second / 2628000
            val days = second % 2628000 / 86400
            val hours = second % 86400 / 3600
            val minutes = second % 86400 % 3600 / 60
            val seconds = second % 86400 % 3600 % 60

            val minutesText = "${String.format("%02d", minutes)}$minWord"
            val hoursText = "${String.format("%02d", hours)}$hourWord"
            val daysText = "$days$dayWord"
            val monthText = "$months$monthWord"
            val secondText = "$seconds$secWord"

            // Output starts at the largest non-zero unit and shows at most four parts. Seconds
            // appear only when the value is under one hour; hours and minutes are zero-padded,
            // while days, months and seconds are not.
            if (months > 0) {
                return "$monthText $daysText $hoursText $minutesText"
            } else if (days > 0) {
                return "$daysText $hoursText $minutesText"
            } else if (hours > 0) {
                return "$hoursText $minutesText"
            } else if (minutes > 0) {
                return "$minutesText $secondText"
            } else {
                return "$secondText"
            }
        }
    }
    return "0"
}


/**
 * Gives hours with at most one decimal digit, so 5400 gives "1.5" and null gives "0".
 * DecimalFormat uses the default Locale for the decimal separator, and updateBaseContextLocale
 * changes that Locale.
 */
fun createHourTimeFromSecond(second: Int?): String =
    DecimalFormat("#.#").format(second?.div(3600f) ?: 0.0f)


/**
 * The fraction is truncated and seconds are not padded: 330.7 gives 5'30'' and 305 gives 5'5''.
 */
fun createStringTempHoursFromSecond(value: Float): String {
    val minutes = (value.toInt()) / 60
    val seconds = (value.toInt()) % 60
    return "$minutes\'$seconds\'\'"
}

/**
 * Returns the same resource whatever the count.
 */
fun getPluralsDistances(): Int = R.string.km

/**
 * Chooses among three forms. A last digit of 1 picks the first form unless the value ends in 11. A
 * last digit of 2 to 4 picks the second unless it ends in 12 to 14. Everything else picks the
 * third. So 21 gives trenirovka, 22 gives trenirovki, and 12 or 25 give trenirovok. Kotlin's %
 * keeps the sign, so negative values fall to the else branch.
 */
fun getPluralsTrainings(value: Int): Int {
    return when {
        value % 10 == 1 && value % 100 != 11 -> R.string.trenirovka
        value % 10 == 2 || value % 10 == 3 || value % 10 == 4 -> {
            when (value % 100) {
                12, 13, 14 -> R.string.trenirovok
                else -> R.string.trenirovki
            }
        }
        else -> R.string.trenirovok
    }
}

/**
 * Uses the same three-way rule as getPluralsTrainings.
 */
fun getPluralsSteps(value: Int): Int {
    return when {
        value % 10 == 1 && value % 100 != 11-> R.string.wag
        value % 10 == 2 || value % 10 == 3 || value % 10 == 4 -> {
            when (value % 100) {
                12, 13, 14 -> R.string.wagov
                else -> R.string.waga
            }
        }
        else -> R.string.wagov
    }
}

/**
 * Uses the same three-way rule with the kilometer resources.
 */
fun getPluralsDistancesFull(value: Int): Int {
    return when {
        value % 10 == 1 && value % 100 != 11 && value != 0 -> R.string.kilometer
        value % 10 == 2 || value % 10 == 3 || value % 10 == 4 -> {
            when (value % 100) {
                12, 13, 14 -> R.string.kilometerov
                else -> R.string.kilometera
            }
        }
        else -> R.string.kilometerov
    }
}

/**
 * Has only two forms: a last digit of 1 that does not end in 11, and everything else, so 2 to 4
 * share kaloriy.
 */
fun getPluralsKCal(value: Int): Int {
    return when {
        value % 10 == 1 && value % 100 != 11 -> R.string.kaloriya
        else -> R.string.kaloriy
    }
}

/**
 * Uses the same three-way rule with the day resources.
 */
fun getPluralsDays(days: Int): Int {
    return when {
        days % 10 == 1 && days % 100 != 11 && days != 0 -> R.string.den
        days % 10 == 2 || days % 10 == 3 || days % 10 == 4 -> {
            when (days % 100) {
                12, 13, 14 -> R.string.dney
                else -> R.string.dnya
            }
        }
        else -> R.string.dney
    }
}

/**
 * Makes the same choice as getPluralsDays but returns the _with_number variants.
 */
fun getPluralsDaysWithNumber(days: Int): Int {
    return when {
        days % 10 == 1 && days % 100 != 11 && days != 0 -> R.string.den_with_number
        days % 10 == 2 || days % 10 == 3 || days % 10 == 4 -> {
            when (days % 100) {
                12, 13, 14 -> R.string.dney_with_number
                else -> R.string.dnya_with_number
            }
        }
        else -> R.string.dney_with_number
    }
}

fun getPluralsPoints(result: Int?): Int {
    return when {
        // Null is checked first, so the later branches can use result as a non-null Int.
        result == null -> R.string.empty_string
        result % 10 == 1 && result % 100 != 11 && result != 0 -> R.string.bal
        result % 10 == 2 || result % 10 == 3 || result % 10 == 4 -> {
            when (result % 100) {
                12, 13, 14 -> R.string.balov
                else -> R.string.bala
            }
        }
        else -> R.string.balov
    }
}


fun getFileNameFromUrl(url: String): String {
    return URL(url).path.replace("/", "_")
}

fun getFileNameFromUrl(url: URL): String {
    return url.path.replace("/", "_")
}

/**
 * Returns an absolute path inside filesDir only when the URL is not blank and fileExist accepts
 * the derived name; otherwise it returns null.
 */
fun getFullFileNameFromUrl(url: String?): String? {
    var fullFileName: String? = null
    if (!url.isNullOrBlank()) {
        val fileName = getFileNameFromUrl(url)
        if (fileExist(fileName)) {
            fullFileName = App.context.filesDir.absolutePath + "/" + fileName
        }
    }
    return fullFileName
}

/**
 * Returns true only when MediaMetadataRetriever accepts the file as a data source and the file
 * exists in filesDir. Any exception gives false, so a file that exists but cannot be opened as
 * media counts as absent. The finally block releases the retriever whether or not setDataSource
 * throws.
 */
fun fileExist(fileName: String?): Boolean {
    return try {
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(App.context, Uri.parse(App.context.filesDir.absolutePath + "/" + fileName))
        } finally {
            mmr.release()
        }
        App.context.getFileStreamPath(fileName).exists()
    } catch (e: Exception) {
        false
    }
}

fun fileDontExist(fileName: String): Boolean {
    return !fileExist(fileName)
}

/**
 * Encodes "text:" followed by the hex of MD5 applied twice. Null gives an empty string.
 */
fun createHeaderFrom(text: String?): String {
    if (text != null)
        return toBase64(text + ":" + (md5(md5(text))))
    return ""
}

/**
 * Writes the login as decimal digits before the colon, then the password's hex MD5 applied twice.
 */
fun createHeaderFrom(login: Int, password: String): String {
    return toBase64("$login:${md5(md5(password))}")
}

/**
 * Returns the hex of MD5 applied twice, with no base64 step; null gives an empty string.
 */
fun createSocetIdFrom(text: String?): String {
    if (text != null)
        return md5(md5(text))
    return ""
}

/**
 * Returns 32 lowercase hex characters, two per digest byte, computed over the string's UTF-8
 * bytes. It returns an empty string only if MD5 is unavailable.
 */
fun md5(s: String): String {
    try {
        // Create MD5 Hash
        val digest = MessageDigest
            .getInstance("MD5")
        digest.update(s.toByteArray())
        val messageDigest = digest.digest()

        // Create Hex String
        val hexString = StringBuilder()
        for (aMessageDigest in messageDigest) {
            // Masking with 0xFF stops sign extension, so a byte of -1 gives "ff" and not
            // "ffffffff". The loop below pads a value such as 0x0a to "0a".
            var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
            while (h.length < 2)
                h = "0$h"
            hexString.append(h)
        }
        return hexString.toString()

    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }

    return ""
}

/**
 * Base64.DEFAULT wraps lines and ends with a newline. Removing every "\n" leaves a single-line
 * value.
 */
fun toBase64(text: String): String {
    return Base64
        .encodeToString(
            text
                .commonAsUtf8ToByteArray(), Base64.DEFAULT
        )
        .replace("\n", "")
}


/**
 * Sets the JVM default locale and returns a context whose resources use it. On N and above a new
 * configuration context is returned, so callers must use the return value. Older versions update
 * the resources in place and return the same context. Both paths force fontScale to 1.0.
 */
@Suppress("DEPRECATION")
fun updateBaseContextLocale(context: Context): Context {
    val locale = Locale(getLanguageCode())
    Locale.setDefault(locale)

    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
            updateResourcesLocale(context, locale)
        }
        else -> {
            updateResourcesLocaleLegacy(context, locale)
        }
    }
}

/**
 * Returns "ru" for RU, EMPTY and null. An exception while reading App.prefs is swallowed and also
 * gives "ru".
 */
fun getLanguageCode():String{
    var language = "ru"
    try {
        when(App.prefs.language){
            Language.UZ -> language = "uz"
            Language.EN -> language = "en"
            Language.RU, Language.EMPTY, null -> {}
        }
    }catch (e: Exception){ }
    return language
}


/**
 * Unlike getLanguageCode, this has no try block, so an exception from App.prefs propagates.
 */
fun getLanguageCodeAllCaps():String{
    var language = "RU"
    when(App.prefs.language){
        Language.UZ -> language = "UZ"
        Language.EN -> language = "EN"
        else -> {}
    }
    return language
}


@TargetApi(Build.VERSION_CODES.N)
private fun updateResourcesLocale(context: Context, locale: Locale): Context {
    val configuration = context.resources.configuration
    configuration.setLocale(locale)
    configuration.fontScale = 1.0f
    return context.createConfigurationContext(configuration)
}

@Suppress("DEPRECATION")
private fun updateResourcesLocaleLegacy(context: Context, locale: Locale): Context {
    val resources = context.resources
    val configuration = resources.configuration
    configuration.locale = locale
    configuration.fontScale = 1.0f
    resources.updateConfiguration(configuration, resources.displayMetrics)
    return context
}


fun createTextFromValue(newValue: Int): String {
    return if (newValue == 0) "--" else newValue.toString()
}

fun createTextFromValue(newValue: Float): String {
    // Floors to two decimals: 3.14159 becomes 314.159, floors to 314.0 and is divided back to
    // "3.14". Negative values floor downward, so -1.234 gives "-1.24".
    return if (newValue == 0f) "--" else (Math.floor(newValue * 100.0) / 100).toString()
}

/**
 * Takes minutes: zero gives "--:--" and 135 gives "02:15".
 */
fun createTextFromTime(newValue: Int): String {
    return if (newValue == 0) "--:--" else createTimeHoursFromMinuts(newValue)
}

/**
 * day is in epoch seconds. Multiplying by 1000L does the math in Long so the milliseconds do not
 * overflow Int. The weekday is read in the default time zone, and Monday maps to 1 through Sunday
 * to 7.
 */
fun getWeekDayPositionFromSec(day: Int): Int{
    val c = Calendar.getInstance()
    c.timeInMillis = day * 1000L
    return when (c.get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> 7
        Calendar.MONDAY -> 1
        Calendar.TUESDAY -> 2
        Calendar.WEDNESDAY -> 3
        Calendar.THURSDAY -> 4
        Calendar.FRIDAY -> 5
        Calendar.SATURDAY -> 6
        else -> 0
    }
}

/**
 * Uses the same Monday-to-Sunday numbering, 1 to 7, for the given calendar's own time zone.
 */
fun getWeekDayPositionFrom(calendar: Calendar): Int{
    return when (calendar.get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> 7
        Calendar.MONDAY -> 1
        Calendar.TUESDAY -> 2
        Calendar.WEDNESDAY -> 3
        Calendar.THURSDAY -> 4
        Calendar.FRIDAY -> 5
        Calendar.SATURDAY -> 6
        else -> 0
    }
}
