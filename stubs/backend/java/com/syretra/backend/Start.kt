package com.syretra.backend

/** What App's start and the launch screen call: the app-run log and the first-start check. */
fun startRoutes(b: Backend) {
    b.route("POST", "errors.", "__/v2/a/p/p/r/u/n") { b.say("app run: $body"); null }
    b.route("POST", "errors.", "__/v2/e/r/r/o/r") { b.say("error log: $body"); null }
    b.route("POST", "errors.", "__/v2/b/t/n") { b.say("button log: $body"); null }
    // 410 with a banner when the server shows one (kill switch), else 200.
    b.route("GET", "aru.", "api/client/v13/how_do_you_do_fellow_kids") {
        b.state.banner?.let { Backend.Reply(410, mapOf("data" to it)) }
    }
}
