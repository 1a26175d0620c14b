/*
 * Asks the repository for the phone book and publishes the ordered contact list through
 * `userContact`, clearing progress on success.
 */
package com.syretra.ou7.screen.challenge.add_contact

import android.content.ContentResolver
import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewModel

class AddContactViewModel : BaseViewModel() {

    /**
     * The repository comes from the app's network component rather than constructor injection.
     */
    private var repository = App.networkComponent.addContactRepository()

    var userContact = MutableLiveData<List<UserBasicInformation>>()


    fun getAllContacts(contentResolver: ContentResolver, isPublic: Boolean) {
        repository.getAllContacts(contentResolver, isPublic, {
            userContact.postValue(it)
            setProgress(false)
        }, {
            // Failures are passed to the base view model's internet-aware error handler.
            onErrorWithInternetCheck(it)
        })
    }

}
