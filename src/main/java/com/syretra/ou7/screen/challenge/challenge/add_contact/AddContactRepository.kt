/*
 * Reads every device contact that has a phone number, asks the network service which of those
 * numbers belong to app users, merges the answer into the contact entries and hands back a sorted
 * list. getAllContacts is the only entry point. The contact query runs on a new thread, and the
 * phone-keyed map then passes through checkPhones and a zip that rewrites the matching entries.
 * The final list or any error is delivered on the main thread through the two callbacks. An
 * address book with no phone numbers ends the chain early with a user warning instead of a network
 * call.
 */
package com.syretra.ou7.screen.challenge.challenge.add_contact

import android.content.ContentResolver
import android.provider.ContactsContract
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.models.user.UserContacts
import com.syretra.ou7.network.service.NetworkUserService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import javax.inject.Inject

class AddContactRepository @Inject constructor(private val service: NetworkUserService) {

    /**
     * members holds the caller's current picks, so their selection survives the server merge.
     * isPrivate drops contacts the server did not match, and type and id are only forwarded to
     * checkPhones.
     */
    fun getAllContacts(
            contentResolver: ContentResolver,
            isPrivate: Boolean,
            id: Int?,
            type: Int,
            members: List<UserBasicInformation>,
            onResult: (MutableList<UserBasicInformation>) -> Unit,
            onError: (Throwable) -> Unit
    ) {
        // Emits the resolver once, so the whole chain runs a single time per call.
        Subject.just(contentResolver)
                .subscribeOn(Schedulers.newThread())
                .flatMap {
                    // Keyed by the normalized phone number. Insertion order keeps the contact
                    // query order until the final sorts.
                    val contacts = LinkedHashMap<String, UserBasicInformation>()
                    val cursor = it.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
                    try {
                    // A null cursor counts as zero rows, so nothing is read and the empty-map
                    // error path follows.
                    if (cursor?.count ?: 0 > 0) {
                        while (cursor != null && cursor.moveToNext()) {
                            // A non-numeric id makes toInt throw, which ends the chain in onError.
                            val contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)).toInt()
                            if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                                // Runs one phone query per contact. The finally block closes
                                // cursorInfo even if reading a row throws.
                                val cursorInfo = it.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(contactId.toString()), null)
                                try {
                                while (cursorInfo != null && cursorInfo.moveToNext()) {
                                    // Removes spaces and hyphens, so "555 01-00" becomes
                                    // "5550100". Other characters, such as "+" or parentheses,
                                    // stay.
                                    val phone = cursorInfo.getString(cursorInfo.getColumnIndex("data1")).replace(" ", "").replace("-", "")
                                    val contact = UserBasicInformation(phone)
                                    contact.id = contactId
                                    // Name and photo come from the outer contact row, so every
                                    // number of one contact shares them.
                                    contact.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                                    contact.avatar = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))
                                    // A number shared by two contacts keeps only the later
                                    // contact, at the map position of the first one.
                                    contacts[phone] = contact
                                }
                                } finally {
                                cursorInfo?.close()
                                }
                            }
                        }
                    }
                    } finally {
                    cursor?.close()
                    }
                    // Logs the empty result and fails with a user warning, which skips the network
                    // call and reaches onError.
                    if (contacts.isNotEmpty()) Subject.just(contacts) else {
                        App.errorLogCreator.contactIsEmpty()
                        Observable.error(UserWarningThrowable(R.string.you_have_no_contacts))
                    }
                }
                .flatMap { listAllContacts ->
                    val contactList = UserContacts(listAllContacts.keys.toList(), type, id)
                    // Only the map's phone keys are sent to the server.
                    val networkContactList =
                            service.checkPhones(contactList).toObservable()
                    val allContactList = Subject.just(listAllContacts)
                    // Pairs the server answer with the same map. Entries are changed in place and
                    // the map is returned. Only numbers with a non-null server value are touched,
                    // and server keys missing from the map are skipped by the safe calls.
                    Observable.zip(networkContactList, allContactList, BiFunction { network, all ->
                        network.data?.filterValues { it != null }?.forEach {
                            all[it.key]?.isInApp = true
                            all[it.key]?.avatar = it.value?.avatar
                            all[it.key]?.name = it.value?.name
                            all[it.key]?.isActive = it.value?.isActive == true
                            // A number is selected if the server marks it so, or else if a
                            // selected member has the same phone.
                            all[it.key]?.isSelected = if (it.value?.isSelected == true) {
                                true
                            } else {
                                members.firstOrNull { s -> s.phone == it.key }?.isSelected == true
                            }
                            all[it.key]?.verified = it.value?.verified == true
                            // Replaces the device contact id, and a missing server id becomes -1.
                            all[it.key]?.id = it.value?.id ?: -1
                        }
                        all
                    })
                }
                .map {
                    // sortedBy is stable, so the last sort is the main key. The order is active
                    // first, then selected, then in-app, then by name. With isPrivate, only in-app
                    // contacts remain.
                    it.values
                            .sortedBy { v -> v.name }
                            .filter { p ->
                                if (isPrivate) p.isInApp
                                else true
                            }.sortedBy { v -> !v.isInApp }
                            .sortedBy { v -> !v.isSelected }
                            .sortedBy { v -> !v.isActive }.toMutableList()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it != null) {
                        onResult.invoke(it)
                    }
                }, {
                    onError.invoke(it)
                })
    }

}
