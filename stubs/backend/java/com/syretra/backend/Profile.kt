package com.syretra.backend

import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.TimeZone

/**
 * Profile, settings, achievements, history, statistics. Besides the fields
 * [State.User] names, fields["locale"] is the app locale, fields["achievements"] the ids earned
 * (seed profile.achievements); the trainings a user finished are fields["training_history"]: a list of
 * {date "yyyy-MM-dd", system [..], custom [..]} whose items may carry kcal, seconds, km, step.
 */
fun profileRoutes(b: Backend) {
    val aru = "api/client/v13/"
    val media = mutableMapOf<String, ByteArray>()
    val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")
    val catalogue = b.seed.getAsJsonObject("profile").getAsJsonArray("achievements").map { it.asJsonObject }
    fun mediaUrl(name: String) = "${b.url}/aru.fitness-app.example/${aru}media/$name"
    fun achievement(id: Int) = catalogue.first { it["id"].asInt == id }.let {
        mapOf("id" to id, "name" to it["name"].asString, "description" to it["description"].asString,
            "image" to mediaUrl("achievement-$id.png"), "file" to mediaUrl("achievement-$id.mp4"))
    }
    @Suppress("UNCHECKED_CAST")
    fun earned(u: State.User) = (u.fields["achievements"] as? List<Int>).orEmpty()
    fun history(u: State.User): List<Map<String, Any?>> {
        @Suppress("UNCHECKED_CAST")
        return (u.fields["training_history"] as? List<Map<String, Any?>>).orEmpty().sortedByDescending { it["date"] as String }
    }
    fun items(day: Map<String, Any?>): List<Map<String, Any?>> {
        @Suppress("UNCHECKED_CAST")
        return ((day["system"] as? List<Map<String, Any?>>).orEmpty() + (day["custom"] as? List<Map<String, Any?>>).orEmpty())
    }
    fun num(m: Map<String, Any?>, k: String) = (m[k] as? Number)?.toDouble() ?: 0.0
    fun totals(days: List<Map<String, Any?>>): Map<String, Any?> {
        val all = days.flatMap { items(it) }
        return mapOf("kcal" to all.sumOf { num(it, "kcal") }, "time" to all.sumOf { num(it, "seconds") },
            "km" to all.sumOf { num(it, "km") }, "step" to all.sumOf { num(it, "step") }.toInt(),
            "trainings" to mapOf("count" to all.size, "time" to all.sumOf { num(it, "seconds") }.toLong()),
            "trainings_count" to all.size)
    }
    b.state.userParts += { u -> mapOf("statistic" to totals(history(u)), "achievements" to earned(u).map { achievement(it) }) }
    fun profile(u: State.User, own: Boolean) = b.state.userJson(u) +
        if (own) emptyMap() else mapOf("phone" to null, "email" to null, "code_for_delete" to null)
    fun Backend.Call.me(reply: (State.User) -> Any?): Any? = user?.let(reply) ?: Backend.Reply(401, mapOf("error" to mapOf("message" to "Unauthenticated")))

    b.route("GET", "aru.", "${aru}media/{name}") {
        media[params[0]]?.let { Backend.Reply(200, it) } ?: if (params[0].startsWith("achievement-")) Backend.Reply(200, png) else Backend.Reply(404)
    }
    b.route("PUT", "aru.", "${aru}user/edit") {
        me { u ->
            body["name"]?.takeIf { !it.isJsonNull }?.let { u.name = it.asString }
            body["surname"]?.takeIf { !it.isJsonNull }?.let { u.surname = it.asString }
            u.fields["settings"] = listOf("sex", "height", "birthday", "activity", "weight")
                .associateWith { k -> body[k]?.takeIf { !it.isJsonNull }?.asLong ?: (u.fields["settings"] as? Map<*, *>)?.get(k) }
            body["avatar"]?.takeIf { !it.isJsonNull }?.asString?.let { data ->
                val name = "avatar-${u.id}-${media.size}.${data.substringAfter("image/").substringBefore(";")}"
                media[name] = Base64.getMimeDecoder().decode(data.substringAfter("base64,"))
                u.fields["avatar"] = mediaUrl(name)
            }
            mapOf("data" to profile(u, true))
        }
    }
    b.route("POST", "aru.", "${aru}device/change/locale") {
        me { u -> u.fields["locale"] = body["app_locale"].asString; mapOf("data" to "ok") }
    }
    b.route("POST", "aru.", "${aru}user/change/phone/uz") {
        me { u ->
            val phone = body["phone"].asString
            if (b.state.codes[phone] != body["code"].asString) Backend.Reply(422, mapOf("error" to mapOf("message" to "Wrong code")))
            else if (b.state.users.values.any { it.phone == phone && it !== u }) Backend.Reply(409, mapOf("error" to mapOf("message" to "Phone taken")))
            else { u.phone = phone; b.state.codes.remove(phone); mapOf("data" to profile(u, true)) }
        }
    }
    b.route("POST", "aru.", "${aru}user/change/email") {
        me { u ->
            val email = body["email"].asString
            if (b.state.codes[email] != body["code"].asString) Backend.Reply(422, mapOf("error" to mapOf("message" to "Wrong code")))
            else { u.email = email; b.state.codes.remove(email); mapOf("data" to profile(u, true)) }
        }
    }
    b.route("POST", "aru.", "${aru}user/link/additional_account") {
        me { u ->
            val type = body["provider_type"].asInt
            @Suppress("UNCHECKED_CAST")
            val linked = (u.fields["linked_accounts"] as? List<Map<String, Any?>>).orEmpty().filter { it["provider_type"] != type }
            u.fields["linked_accounts"] = linked + mapOf("provider_type" to type,
                "provider_user_id" to body["provider_user_id"].asString,
                "provider_email" to body["provider_email"]?.takeIf { !it.isJsonNull }?.asString)
            mapOf("data" to profile(u, true))
        }
    }
    b.route("POST", "aru.", "${aru}logout") {
        me { u ->
            b.state.logout(request.getHeader("Authorization")!!.removePrefix("Bearer "))
            u.fields["logged_out_device"] = body["device_id"]?.takeIf { !it.isJsonNull }?.asString
            mapOf("data" to "ok")
        }
    }
    b.route("GET", "aru.", "${aru}user/achievements") { me { u -> mapOf("data" to achievementGroups(catalogue, earned(u)) { achievement(it) }) } }
    b.route("GET", "aru.", "${aru}user/(\\d+)/achievements") {
        me { _ -> b.state.users[params[0].toInt()]?.let { mapOf("data" to achievementGroups(catalogue, earned(it)) { id -> achievement(id) }) } ?: Backend.Reply(404) }
    }
    b.route("POST", "aru.", "${aru}user/statistic") {
        me { u ->
            val zone = TimeZone.getTimeZone("GMT+5")
            val day = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = zone }
            val at = Calendar.getInstance(zone).apply { timeInMillis = body["date"].asLong * 1000; firstDayOfWeek = Calendar.MONDAY }
            val days = history(u)
            fun inPeriod(field: Int) = days.filter { d ->
                val c = Calendar.getInstance(zone).apply { time = day.parse(d["date"] as String); firstDayOfWeek = Calendar.MONDAY }
                c[Calendar.YEAR] == at[Calendar.YEAR] && (field == Calendar.YEAR || c[field] == at[field])
            }
            val monday = (at.clone() as Calendar).apply { set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) }
            val names = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
            mapOf("data" to mapOf("year" to totals(inPeriod(Calendar.YEAR)), "month" to totals(inPeriod(Calendar.MONTH)),
                "week" to totals(inPeriod(Calendar.WEEK_OF_YEAR)),
                "weekdays" to names.mapIndexed { i, n ->
                    val date = day.format((monday.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, i) }.time)
                    val those = days.filter { it["date"] == date }
                    val t = totals(those)
                    @Suppress("UNCHECKED_CAST")
                    val list = { k: String -> those.flatMap { (it[k] as? List<Map<String, Any?>>).orEmpty() } }
                    val at = day.parse(date).time / 1000
                    mapOf("index" to i + 1, "long_name" to n, "short_name" to n.take(2), "items" to t + ("trainings" to
                        (t["trainings"] as Map<*, *>) + mapOf("custom" to list("custom"),
                            "system" to list("system").map { mapOf("training" to it, "is_done" to true, "date" to at, "start_time" to at) })))
                }))
        }
    }
    b.route("GET", "aru.", "${aru}user/(\\d+)") {
        me { u -> b.state.users[params[0].toInt()]?.let { mapOf("data" to profile(it, it === u)) } ?: Backend.Reply(404) }
    }
    b.route("GET", "ntp.", "${aru}user/training/history") {
        me { u ->
            val page = query("page")?.toInt() ?: 1
            val limit = query("limit")?.toInt() ?: 5
            val days = history(u)
            mapOf("data" to mapOf("data" to days.drop((page - 1) * limit).take(limit).associate { it["date"] to it - "date" },
                "current_page" to page, "last_page" to maxOf(1, (days.size + limit - 1) / limit)))
        }
    }
}

private fun achievementGroups(catalogue: List<com.google.gson.JsonObject>, earned: List<Int>, item: (Int) -> Any) =
    catalogue.filter { it["id"].asInt in earned }.groupBy { it["type"].asString }
        .map { (title, list) -> mapOf("title" to title, "items" to list.map { item(it["id"].asInt) }) }
