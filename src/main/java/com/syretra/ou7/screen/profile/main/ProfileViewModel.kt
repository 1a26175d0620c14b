/*
 * Runs the profile screen. It keeps the signed-in user from App.prefs and an EditUser draft, and
 * sends edit, reload, logout and Google-link requests through the profile repository. It reports
 * results through MutableLiveData flags that the screen observes. Successful edit, reload and link
 * responses all pass through refreshUser, which saves the user to prefs and replaces user. Only a
 * call that sets isEdited, such as picking a photo, makes editUser send anything.
 */
package com.syretra.ou7.screen.profile.main

import android.util.Base64
import android.util.Base64OutputStream
import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.user.EditUser
import com.syretra.ou7.models.user.User
import com.syretra.ou7.models.user.UserLinkedAccountRequest
import com.syretra.ou7.models.user.UserLinkedAccountType
import com.syretra.ou7.screen.activity.ActivityUpdateRepository
import com.syretra.ou7.screen.base.BaseViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.util.Calendar
import java.util.TimeZone

class ProfileViewModel : BaseViewModel() {
    private val repositoryUpdate: ActivityUpdateRepository = App.networkComponent.activityUpdateRepository()
    private var repository = App.networkComponent.profileRepository()
    var googleAccountAddingError = MutableLiveData<Boolean>()
    var logOut = MutableLiveData<Boolean>()
    var editingSuccess = MutableLiveData<Boolean>()
    var isEdited = false
    var refreshUser = MutableLiveData<Boolean>()
    var codeForDelete = MutableLiveData<Boolean>()

    var user: User? = App.prefs.user
    var editUser: EditUser = EditUser(App.prefs.user)

    fun setPhotosReturned(imageFiles: File) {
        editUser.avatar = null
        val format = imageFiles.name.substringAfterLast(".")
        // The draft avatar becomes a data URI built from the file extension, so "photo.png" gives
        // a "data:image/png;base64," prefix followed by the encoded file bytes.
        editUser.avatar = "data:image/" + format + ";base64," + convert(imageFiles)

        isEdited = true
        // The local user gets the file path for display, while editUser carries the encoded data
        // for upload.
        user?.avatar = imageFiles.absolutePath ?: ""
    }


    /**
     * Reads the whole file into memory as Base64 text.
     */
    private fun convert(imageFile: File): String {
        return FileInputStream(imageFile).use { inputStream ->
            ByteArrayOutputStream().use { outputStream ->
                Base64OutputStream(outputStream, Base64.DEFAULT).use { base64FilterStream ->
                    inputStream.copyTo(base64FilterStream)
                }
                // This runs only after the Base64 stream's use block has closed it, which flushes
                // the final encoded bytes and padding into outputStream.
                outputStream.toString()
            }
        }
    }


    /**
     * toFinish makes editingSuccess fire even when nothing was edited, so the screen can still
     * close.
     */
    fun editUser(toFinish: Boolean = false) {
        if (isEdited) {
            setProgress(true)
            repository.edit(editUser, { result ->
                refreshUser(result)
                if (toFinish) editingSuccess.postValue(true)
                setProgress(false)
            }, { error ->
                setProgress(false)
                onErrorWithInternetCheck(error)
            })
        } else if (toFinish) {
            editingSuccess.postValue(true)
        }
    }

    fun getUser() {
        setProgress(true)
        repository.getUser(onResult = { result ->
            refreshUser(result)
            refreshUser.postValue(true)
        }, onError = { error ->
            onErrorWithInternetCheck(error)
            setProgress(false)
        })

    }

    // Normalizes the birthday to 05:00:00 in GMT+5 before the user is stored.
    private fun refreshUser(result: User) {
        // Birthday is in epoch seconds. For example, 1000000000 falls at 06:46:40 GMT+5, and its
        // day at 05:00:00 GMT+5 gives 999993600.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"))
        result.settings?.birthday?.let {
            calendar.timeInMillis = it * 1000L
        }
        calendar[Calendar.HOUR_OF_DAY] = 5
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        // If settings exist but birthday is null, the calendar still holds the current time, so
        // the birthday is left null rather than set to today's date.
        if (result.settings?.birthday != null) result.settings?.birthday = calendar.timeInMillis / 1000
        App.prefs.saveUser(result)
        user = result
    }

    fun userLogOut() {
        setProgress(true)
        // Both callbacks clear the stored user and post logOut, so a failed server logout still
        // signs out locally.
        repository.userLogOut({
            App.prefs.clearUser()
            logOut.postValue(true)
            setProgress(false)
        }, {
            App.prefs.clearUser()
            logOut.postValue(true)
            setProgress(false)
        })
    }

    fun changeLocale() {
        repository.changeLocale()
    }

    fun addGoogleAccount(id: String, email: String?) {
        val userLinkedAccountRequest =
            UserLinkedAccountRequest(UserLinkedAccountType.GOOGLE.type, id, email)

        repository.addAccount(userLinkedAccountRequest, {
            refreshUser(it)
            refreshUser.postValue(true)
            setProgress(false)
        }, {
            // This sets value directly instead of calling postValue, so this callback must run on
            // the main thread.
            googleAccountAddingError.value = true
            onErrorWithInternetCheck(it)
            setProgress(false)
        })
    }
}
