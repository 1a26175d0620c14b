package com.syretra.backend

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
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

    /** Each user's daily activity as their app sent it (ARU user/activity/update: step, kcal, km, time), by [day]. */
    val activity = ConcurrentHashMap<Int, MutableMap<Long, JsonObject>>()

    /** A training a user finished at [at] (seconds): a video one, or a custom one with its steps, kcal and km. */
    class Finished(val at: Long, val custom: Boolean, val step: Double = 0.0, val kcal: Double = 0.0, val km: Double = 0.0)
    val finished = ConcurrentHashMap<Int, MutableList<Finished>>()
    fun finish(userId: Int, training: Finished) { finished.getOrPut(userId) { CopyOnWriteArrayList() } += training }

    /** The app's days are Tashkent (GMT+5) days, sent to it as that date's UTC midnight in seconds. */
    fun day(seconds: Long) = (seconds + 18000).let { it - Math.floorMod(it, 86400L) }

    /** What a user did from [from] to [to] (seconds): the activity of those days and the trainings finished then. */
    class Done(val step: Double, val kcal: Double, val km: Double, val trainings: List<Finished>)
    fun done(userId: Int, from: Long, to: Long): Done {
        val days = activity[userId].orEmpty().filterKeys { it in day(from)..day(to) }.values
        fun sum(k: String) = days.sumOf { it[k]?.takeUnless { e -> e.isJsonNull }?.asDouble ?: 0.0 }
        return Done(sum("step"), sum("kcal"), sum("km"), finished[userId].orEmpty().filter { it.at in from..to })
    }

    /** The server banner (kill switch); while set, the launch check answers 410. */
    @Volatile var banner: Map<String, Any?>? = null
}
