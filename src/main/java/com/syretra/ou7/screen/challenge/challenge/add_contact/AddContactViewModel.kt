/*
 * Loads contacts through the add-contact repository and publishes the resulting user list on
 * userContact for the screen to observe.
 */
package com.syretra.ou7.screen.challenge.challenge.add_contact

import android.content.ContentResolver

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseViewModel

class AddContactViewModel : BaseViewModel() {

    private var repository = App.networkComponent.addContactRepository()
    var userContact = MutableLiveData<List<UserBasicInformation>>()

    /**
     * On success the list is posted and progress is cleared; failures go to
     * onErrorWithInternetCheck from BaseViewModel.
     */
    fun getAllContacts(contentResolver: ContentResolver, isPrivate: Boolean, type: Int, id: Int?, members: List<UserBasicInformation>) {
        repository.getAllContacts(contentResolver, isPrivate, id, type, members, {
            userContact.postValue(it)
            setProgress(false)
        }, this::onErrorWithInternetCheck)
    }
}
