/*
 * Reads the device phone book, asks the server which numbers belong to app users, and returns an
 * ordered contact list. `getAllContacts` runs as one Rx chain. It builds a map keyed by normalised
 * phone number on a new thread, then pairs the server's answer with that map to set `isInApp`. It
 * then orders the result and delivers it, or any error, on the main thread. `checkPhones` sends
 * the server call alone and passes the raw response map on.
 */
package com.syretra.ou7.screen.challenge.add_contact

import android.content.ContentResolver
import android.database.Cursor
import android.provider.ContactsContract
import com.syretra.ou7.R
import com.syretra.ou7.models.BaseResponse
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.models.user.UserContacts
import com.syretra.ou7.network.NetworkService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class AddContactRepository @Inject constructor(private val service: NetworkService) {

    /**
     * The lookup runs on a new thread and its callbacks run on the main thread.
     */
    fun checkPhones(
        members: List<String>,
        onResult: (Map<String, UserBasicInformation>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.checkPhones(UserContacts(members))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // When the response carries no data, neither `onResult` nor `onError` is called.
                it.data?.let {
                    onResult(it)
                }
            }, {
                onError(it)
            })
    }

    /**
     * When `isPublic` is false, only contacts the server marks as app users are returned. When it
     * is true, the other contacts follow them.
     */
    fun getAllContacts(
        contentResolver: ContentResolver,
        isPublic: Boolean,
        onResult: (List<UserBasicInformation>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        Observable.just(contentResolver)
            .subscribeOn(Schedulers.newThread())
            .flatMap {
                val phoneBook: MutableMap<String, UserBasicInformation> = mutableMapOf()
                // All columns of every contact row are queried; numbers are fetched per contact in
                // a second query.
                val phones: Cursor? = it.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null
                )

                try {
                // A null cursor counts as zero rows, so nothing is read and the map stays empty.
                if ((phones?.count ?: 0) > 0) {
                    while (phones != null && phones.moveToNext()) {
                        val id: Int =
                            phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID))
                                .toInt()

                        // Contacts without a phone number are skipped, so they avoid an empty
                        // per-contact query.
                        if (phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {

                            val pCur: Cursor? = it.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(
                                    id.toString()
                                ), null
                            )
                            try {
                            while (pCur != null && pCur.moveToNext()) {
                                // Phone numbers are keyed without spaces and dashes
                                val phone: String =
                                    pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                        .replace(" ", "")
                                        .replace("-", "")
                                // The same normalised number under two contacts keeps only the
                                // last one read, because the map key is overwritten. Name and
                                // photo come from the outer contact row, so all numbers of one
                                // contact share them.
                                phoneBook[phone] = UserBasicInformation(phone).apply {
                                    this.id = id
                                    name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                                    avatar = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))
                                }
                            }
                            } finally {
                            pCur?.close()
                            }
                        }
                    }
                }
                } finally {
                phones?.close()
                }

                // An empty phone book ends the chain with a user warning instead of calling the
                // server with no numbers.
                if (phoneBook.isEmpty()) {
                    Observable.error(UserWarningThrowable(R.string.you_have_no_contacts))
                } else {
                    Observable.just(phoneBook)
                }
            }
            .flatMap { contacts ->
                Observable.zip(
                    service.checkPhones(UserContacts(contacts.keys.toList())).toObservable(),
                    Observable.just(contacts),
                    BiFunction<BaseResponse<Map<String, UserBasicInformation>>, Map<String, UserBasicInformation>, Map<String, UserBasicInformation>>
                    { checkedContactMap, userContactMap ->
                        // Mark the contacts that the server reports as app users
                        val checkedValue =
                            checkedContactMap.data?.entries?.filter { it.value != null }
                                ?.associate { it.key to it.value }
                        // Only keys whose server value is non-null flip `isInApp`; numbers the
                        // server omits stay as read.
                        checkedValue?.forEach {
                            userContactMap[it.key]?.isInApp = true
                        }
                        // The local map is returned rather than the server's entries, so names and
                        // avatars come from the device.
                        userContactMap
                    }
                )
            }
            .map { map ->
                with(
                    map.values.groupBy {
                        // This builds at most two groups, keyed true and false; a group with no
                        // members is absent and is skipped by the null-safe lets below.
                        it.isInApp
                    }
                ) {
                    mutableListOf<UserBasicInformation>().apply {
                        // App users come first, each group sorted by name. For example, A (app), B
                        // (not), C (app) gives [A, C] when private and [A, C, B] when public.
                        this@with[true]?.sortedBy { it.name }?.let { this.addAll(it) }
                        if (isPublic) {
                            this@with[false]?.sortedBy { it.name }?.let { this.addAll(it) }
                        }
                    }

                }


            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it ->
                it?.let {
                    onResult(it)
                }
            }, {
                onError(it)
            })
    }
}
