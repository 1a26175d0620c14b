package com.syretra.backend

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** What the servers remember between requests: users, their tokens and the codes they were sent. */
class State {
    /**
     * A user. Profile fields live in [fields] under the JSON names of models/user/User.kt:
     * "settings" {sex, height, birthday, activity, weight}, "avatar", "code_for_delete",
     * "linked_accounts" [{provider_type (2 Google, 3 Apple), provider_user_id, provider_email}].
     */
    class User(val id: Int, var phone: String? = null, var email: String? = null) {
        var name: String? = null
        var surname: String? = null
        val fields = mutableMapOf<String, Any?>()

        @Suppress("UNCHECKED_CAST")
        val linkedAccounts get() = (fields["linked_accounts"] as? List<Map<String, Any?>>).orEmpty()
    }

    /** Parts of the user JSON that an area computes (e.g. statistic, achievements), added by [userJson]. */
    val userParts = java.util.concurrent.CopyOnWriteArrayList<(User) -> Map<String, Any?>>()

    /** The signed-in user as GET user and the sign-in replies send it; [token] only on sign-in. */
    fun userJson(u: User, token: String? = null): Map<String, Any?> = mapOf(
        "id" to u.id, "name" to u.name, "surname" to u.surname, "phone" to u.phone, "email" to u.email,
        "avatar" to u.fields["avatar"], "settings" to u.fields["settings"], "code_for_delete" to u.fields["code_for_delete"],
        "linked_accounts" to u.linkedAccounts, "achievements" to emptyList<Any>(),
        "token" to token?.let { mapOf("type" to "Bearer", "body" to it, "expires_at" to 4102444800L) },
    ) + userParts.fold(emptyMap()) { m, part -> m + part(u) }

    val users = ConcurrentHashMap<Int, User>()
    private val tokens = ConcurrentHashMap<String, Int>()
    private val nextId = AtomicInteger(1)

    /** Codes "sent" by SMS or email, by phone number or address: a test reads them as a user would. */
    val codes = ConcurrentHashMap<String, String>()

    /** Music user tokens of Apple Music subscribers (the MusicKit sign-in a test plays hands one out). */
    val appleMusicUsers: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun userBy(phone: String? = null, email: String? = null, provider: Pair<Int, String>? = null): User? =
        users.values.firstOrNull {
            (phone != null && it.phone == phone) || (email != null && it.email == email) ||
                (provider != null && it.linkedAccounts.any { a ->
                    a["provider_type"] == provider.first && a["provider_user_id"] == provider.second })
        }

    fun newUser(phone: String? = null, email: String? = null): User =
        User(nextId.getAndIncrement(), phone, email).also { users[it.id] = it }

    fun tokenFor(user: User): String = "token-${user.id}-${System.nanoTime()}".also { tokens[it] = user.id }

    fun userOfToken(token: String): User? = tokens[token]?.let { users[it] }

    fun logout(token: String) { tokens.remove(token) }

    /** The server banner (kill switch); while set, the launch check answers 410. */
    @Volatile var banner: Map<String, Any?>? = null
}
