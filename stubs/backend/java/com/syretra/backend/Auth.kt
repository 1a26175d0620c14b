/*
 * Adds the auth routes to the in-process Backend. Codes are random six-digit strings kept in
 * State.codes and removed after a successful login or registration; logins look the user up by
 * phone, email or provider pair and give 404 when no user is found; registration answers 409 for a
 * phone, email or provider already registered; the banner and check_broken routes read the user's
 * fields map.
 */
package com.syretra.backend

import com.google.gson.JsonObject
import kotlin.random.Random

/**
 * Sign-in, registration, hub, passcode, banners, logout. Codes "sent" by SMS or
 * email are kept in [State.codes] by phone or address; the banner a user is shown is
 * fields["banner"] (BannerMarathon JSON) until confirmed; the trainings a user left running are
 * fields["running_system"] / fields["running_custom"] (ids), which check_broken reports.
 */
fun authRoutes(b: Backend) {
    val api = "api/client/v13"
    val seed = b.seed.getAsJsonObject("auth")
    fun data(x: Any?) = mapOf("data" to x)
    fun error(code: Int, message: String) = Backend.Reply(code, mapOf("error" to mapOf("message" to message)))
    val unauthorized = error(401, "Unauthenticated")
    fun JsonObject.str(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString
    fun signedIn(u: State.User) = data(b.state.userJson(u, b.state.tokenFor(u)))
    fun sendCode(to: String): String = "%06d".format(Random.nextInt(1_000_000)).also { b.state.codes[to] = it; b.say("code to $to") }
    fun codeOk(to: String?, code: String?) = to != null && code != null && b.state.codes[to] == code

    b.route("GET", "aru.", "$api/user") { user?.let { data(b.state.userJson(it)) } ?: unauthorized }

    // Phone and email codes: sent to any number or address; login with an unknown one is 404.
    b.route("POST", "aru.", "$api/verification/sms/send") {
        val phone = body.str("phone") ?: return@route error(422, "phone")
        sendCode(phone); data(mapOf("message" to "Code sent to $phone"))
    }
    b.route("POST", "aru.", "$api/verification/email/send") {
        val email = body.str("email") ?: return@route error(422, "email")
        sendCode(email); data("Code sent to $email")
    }
    for (kind in listOf("sms" to "phone", "email" to "email")) {
        b.route("POST", "aru.", "$api/verification/${kind.first}/check") {
            data(mapOf("code" to codeOk(body.str(kind.second), body.str("code"))))
        }
        b.route("POST", "aru.", "$api/login/${kind.first}") {
            val to = body.str(kind.second)
            if (!codeOk(to, body.str("code"))) return@route error(422, "wrong code")
            val u = (if (kind.first == "sms") b.state.userBy(phone = to) else b.state.userBy(email = to))
                ?: return@route error(404, "user not found")
            b.state.codes.remove(to); signedIn(u)
        }
    }
    b.route("POST", "aru.", "$api/login/social") {
        val id = body.str("provider_user_id") ?: return@route error(422, "provider_user_id")
        val u = b.state.userBy(provider = body["provider_type"].asInt to id) ?: return@route error(404, "user not found")
        signedIn(u)
    }

    // Registration: the profile from the three register pages; phone and email need their code.
    fun register(call: Backend.Call, kind: String): Any {
        val body = call.body
        val phone = body.str("phone").takeIf { kind == "sms" }
        val email = body.str("email")
        when (kind) {
            "sms" -> if (!codeOk(phone, body.str("code"))) return error(422, "wrong code")
            "email" -> if (!codeOk(email, body.str("code"))) return error(422, "wrong code")
        }
        val provider = body.str("provider_user_id")?.let { body["provider_type"].asInt to it }
        if ((phone != null && b.state.userBy(phone = phone) != null) || (kind == "email" && b.state.userBy(email = email) != null) ||
            (provider != null && b.state.userBy(provider = provider) != null)) return error(409, "already registered")
        val u = b.state.newUser(phone, email).apply {
            name = body.str("name"); surname = body.str("surname")
            fields["avatar"] = body.str("avatar")
            fields["settings"] = listOf("sex", "height", "birthday", "activity", "weight")
                .associateWith { k -> body[k]?.takeIf { !it.isJsonNull }?.asLong }
            if (provider != null) fields["linked_accounts"] = listOf(mapOf("provider_type" to provider.first,
                "provider_user_id" to provider.second, "provider_email" to (email ?: provider.second)))
        }
        phone?.let { b.state.codes.remove(it) }
        if (kind == "email") b.state.codes.remove(email)
        return signedIn(u)
    }
    for (kind in listOf("sms", "email", "social")) b.route("POST", "aru.", "$api/register/$kind") { register(this, kind) }
    b.route("GET", "terms.", "{lang}/terms_of_use.html") { seed["terms"].asString }

    // The banner a user has not confirmed yet; confirming it drops it.
    b.route("GET", "aru.", "$api/user/check/banner") { user?.let { data(it.fields["banner"]) } ?: unauthorized }
    b.route("PUT", "aru.", "$api/user/confirm/banner/{id}") {
        val u = user ?: return@route unauthorized
        if ((u.fields["banner"] as? Map<*, *>)?.get("id")?.toString() == params[0]) u.fields.remove("banner")
        data("ok")
    }

    b.route("GET", "ntp.", "$api/user/training/check_broken") {
        val u = user ?: return@route unauthorized
        data(mapOf("custom_training_id" to u.fields["running_custom"], "system_training_id" to u.fields["running_system"]))
    }
}
