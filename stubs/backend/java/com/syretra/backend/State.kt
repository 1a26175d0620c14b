package com.syretra.backend

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** What the servers remember between requests: users, their tokens and the codes they were sent. */
class State {
    class User(val id: Int, var phone: String? = null, var email: String? = null) {
        var name: String? = null
        var surname: String? = null
        val fields = mutableMapOf<String, Any?>()
    }

    val users = ConcurrentHashMap<Int, User>()
    private val tokens = ConcurrentHashMap<String, Int>()
    private val nextId = AtomicInteger(1)

    /** Codes "sent" by SMS or email, by phone number or address: a test reads them as a user would. */
    val codes = ConcurrentHashMap<String, String>()

    fun newUser(phone: String? = null, email: String? = null): User =
        User(nextId.getAndIncrement(), phone, email).also { users[it.id] = it }

    fun tokenFor(user: User): String = "token-${user.id}-${System.nanoTime()}".also { tokens[it] = user.id }

    fun userOfToken(token: String): User? = tokens[token]?.let { users[it] }

    fun logout(token: String) { tokens.remove(token) }

    /** The server banner (kill switch); while set, the launch check answers 410. */
    @Volatile var banner: Map<String, Any?>? = null
}
