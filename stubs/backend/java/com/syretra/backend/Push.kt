package com.syretra.backend

/** Push token, socket events, logs. */
fun pushRoutes(b: Backend) {
    val v = "api/client/v13"
    // The device (and its FCM token) is kept on the user; the news alert goes to its device id.
    b.route("POST", "aru.", "$v/device/add") {
        val u = user ?: return@route Backend.Reply(401)
        u.fields["device_id"] = body["device_id"]?.asString
        u.fields["firebase_token"] = body["firebase_token"]?.asString
        b.say("device add ${u.id}: ${body["firebase_token"]?.asString}")
        null
    }
    // The app acknowledges the achievements the socket brought it.
    b.onSocket("user_curve_success") { b.say("achievements received: $it") }
    // The app reports that it opened a push's screen.
    b.route("POST", "aru.", "$v/device/approve/push") {
        b.say("push received ${body["type"]?.asString} ${body["target_id"]?.asInt}")
        mapOf("data" to emptyList<Any>())
    }
}
