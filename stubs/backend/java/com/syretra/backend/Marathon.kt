package com.syretra.backend

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Marathons (TMT tournament/...). Tournaments, their day tasks, prizes, sponsors,
 * seeded results (their phones' users are members, with the points they had) come from the seed's
 * "marathon" key; dates are days from now. A day's tasks (MarathonCalendarItem) are met from what the
 * user's app reported that day ([State.done]): activity (type 1) and custom trainings (3) reach [value]
 * in their condition's unit (1 steps, 2 kcal, 3 km); a video task (2) wants a finished video training,
 * and names one: value = training id, condition = its category; a free day (other types) counts steps.
 * A met task earns its points; a user's ladder points are the days' points. Joining, leaving, invites
 * (each announced to the invited user by a banner, which the auth routes serve) and viewed results are kept here.
 */
fun marathonRoutes(b: Backend) {
    val api = "api/client/v13"
    val seed = b.seed.getAsJsonObject("marathon")
    val day = 86400L
    val now0 = System.currentTimeMillis() / 1000
    val tournaments = seed.getAsJsonArray("tournaments").map { it.asJsonObject }
    val sponsors = seed.getAsJsonArray("sponsors").map { it.asJsonObject }
    val members = ConcurrentHashMap<Int, MutableSet<Int>>()      // tournament -> user ids
    val viewed = ConcurrentHashMap.newKeySet<Pair<Int, Int>>()  // (user, tournament) results seen
    val left = ConcurrentHashMap.newKeySet<Pair<Int, Int>>()       // (user, tournament) seeded members who left
    val unauthorized = Backend.Reply(401, mapOf("error" to mapOf("message" to "Unauthorized")))
    fun data(d: Any?) = mapOf("data" to d)
    fun notFound() = Backend.Reply(404, mapOf("error" to mapOf("message" to "Not found")))
    fun JsonObject.int(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asInt
    fun JsonObject.str(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString
    fun start(t: JsonObject) = now0 + t.int("starts_in_days")!! * day
    fun end(t: JsonObject) = start(t) + t.int("days")!! * day - 1
    fun now() = System.currentTimeMillis() / 1000
    fun ended(t: JsonObject) = now() > end(t)
    fun tournament(id: String) = tournaments.firstOrNull { it.int("id") == id.toIntOrNull() }
    fun media(name: String) = "${b.url}/tmt.fitness-app.example/media/$name"
    fun seededResult(t: JsonObject, u: State.User?) =
        t.getAsJsonArray("results")?.map { it.asJsonObject }?.firstOrNull { it.str("phone") == u?.phone }
    /** The seeded results belong to the newest user with that phone (the one who signed in last). */
    fun seededUsers(t: JsonObject) = t.getAsJsonArray("results")?.mapNotNull { r ->
        b.state.users.values.filter { it.phone == r.asJsonObject.str("phone") }.maxByOrNull { it.id } }.orEmpty()
    fun joined(t: JsonObject, u: State.User?) = u != null && (members[t.int("id")]?.contains(u.id) == true ||
        (seededUsers(t).any { it.id == u.id } && (u.id to t.int("id")!!) !in left))

    fun tasks(t: JsonObject, index: Int) = t.getAsJsonArray("tasks").let { it[(index - 1) % it.size()].asJsonArray }.map { it.asJsonObject }
    fun currentIndex(t: JsonObject) = ((now() - start(t)) / day + 1).toInt()

    /** What [u] did on day [index] against [task]: the result in the task's unit, and whether it meets the task. */
    fun taskResult(t: JsonObject, index: Int, task: JsonObject, u: State.User): Pair<Int, Boolean> {
        val midnight = b.state.day(start(t) + (index - 1) * day) - 18000 // that date's midnight in GMT+5
        val d = b.state.done(u.id, midnight, midnight + day - 1)
        val custom = d.trainings.filter { it.custom }
        fun unit(step: Double, kcal: Double, km: Double) = when (task.int("condition")) { 1 -> step; 2 -> kcal; 3 -> km; else -> 0.0 }
        val result = when (task.int("type")) {
            1 -> unit(d.step, d.kcal, d.km)
            2 -> d.trainings.count { !it.custom }.toDouble()
            3 -> unit(custom.sumOf { it.step }, custom.sumOf { it.kcal }, custom.sumOf { it.km })
            else -> d.step
        }
        return result.toInt() to (result >= if (task.int("type") == 1 || task.int("type") == 3) task.int("value")!!.toDouble() else 1.0)
    }

    /**
     * [u]'s result, points and success: over the tasks of day [index] (none before it comes), or a [total]
     * of the days so far, whose points start from the seeded ones.
     */
    fun dayUser(t: JsonObject, index: Int, u: State.User?, total: Boolean = false): Map<String, Any?> {
        val active = joined(t, u)
        val days = if (total) 1..minOf(currentIndex(t), t.int("days")!!) else index..index
        val done = if (!active || index > currentIndex(t)) emptyList()
            else days.flatMap { i -> tasks(t, i).map { it to taskResult(t, i, it, u!!) } }
        val success = done.isNotEmpty() && done.all { it.second.second }
        val seeded = if (total && active) seededResult(t, u)?.int("points") ?: 0 else 0
        return mapOf("result" to done.sumOf { it.second.first }, "points" to seeded + done.filter { it.second.second }.sumOf { it.first.int("points")!! },
            "is_success" to success, "state" to success, "is_active" to active)
    }
    fun points(t: JsonObject, u: State.User) = dayUser(t, 1, u, total = true)["points"] as Int

    /** Everyone on the ladder: seeded rivals, then the users who joined, best first. */
    fun ladder(t: JsonObject): List<Map<String, Any?>> {
        data class Rung(val id: Int, val name: String?, val points: Int, val avatar: String?)
        val rivals = t.getAsJsonArray("ladder").mapIndexed { i, it ->
            val r = it.asJsonObject
            Rung(1000 + i, r.str("name"), r.int("points")!!, r.str("avatar")?.let(::media))
        }
        val real = (members[t.int("id")].orEmpty().mapNotNull { b.state.users[it] } + seededUsers(t).filter { joined(t, it) })
            .distinct().map { u -> Rung(u.id, u.name, points(t, u), null) }
        return (rivals + real).sortedByDescending { it.points }.mapIndexed { i, (id, name, points, avatar) ->
            mapOf("id" to id, "name" to name, "surname" to "", "phone" to "", "result" to points.toFloat(),
                "avatar" to avatar, "position" to i + 1, "place" to i + 1, "result_type" to 1)
        }
    }

    fun userList(t: JsonObject, u: State.User?): Map<String, Any?> {
        val all = ladder(t)
        val mine = all.firstOrNull { it["id"] == u?.id }
        val active = joined(t, u)
        return mapOf("users" to all.take(3), "count" to all.size, "current_user_is_active" to active,
            "current_user_result" to (mine?.get("result") as Float?)?.toInt(),
            "sorry_text" to if (!active && now() > start(t)) t.get("sorry_text") else null)
    }

    fun congratulations(t: JsonObject, u: State.User?): Map<String, Any?>? {
        if (!ended(t) || !joined(t, u)) return null
        val place = ladder(t).indexOfFirst { it["id"] == u!!.id } + 1
        val reward = t.getAsJsonArray("rewards").map { it.asJsonObject }.firstOrNull { it.int("place") == place }
        return mapOf("is_winner" to (reward != null), "place" to place,
            "points" to points(t, u!!),
            "reward" to reward?.let { mapOf("id" to it.int("id"), "name" to it.str("name"), "image" to media("prize.png")) },
            "text" to t.get("congratulations"), "share_img" to media("share.png"),
            "user_saw_the_banner" to ((u!!.id to t.int("id")!!) in viewed))
    }

    fun sponsorsOf(t: JsonObject) = t.getAsJsonArray("sponsors").map { s -> sponsors.first { it.int("id") == s.asInt } }

    /** The list form (models/challenge/Marathon). */
    fun brief(t: JsonObject, u: State.User?) = mapOf(
        "id" to t.int("id"), "name" to t.str("name"), "description" to t.str("description"),
        "conditions" to t.str("conditions"), "type" to t.int("type"), "start" to start(t), "end" to end(t),
        "active" to !ended(t), "share_link" to t.str("share_link"), "cover" to media("cover.png"),
        "cover_for_list" to media("cover.png"), "befit_pro_logo" to media("logo.png"), "rules" to t.str("rules"),
        "rewards" to t.getAsJsonArray("rewards").map { r -> r.asJsonObject.let {
            mapOf("id" to it.int("id"), "name" to it.str("name"), "image" to media("prize.png"), "place" to it.int("place")) } },
        "sponsors" to sponsorsOf(t).map { mapOf("id" to it.int("id"), "title" to it.str("title"),
            "subtitle" to it.str("subtitle"), "image" to media("sponsor.png"), "superscribe" to it.get("superscribe")) },
        "user_list" to userList(t, u), "congratulations" to congratulations(t, u), "links" to t.get("links"))

    /** The day [index] (1-based) of [t]: its tasks and what [u] did that day, each task's and the day's. */
    fun calendarDay(t: JsonObject, index: Int, u: State.User?): Map<String, Any?> {
        val active = joined(t, u) && index <= currentIndex(t)
        val items = tasks(t, index).map { task ->
            val (result, met) = if (active) taskResult(t, index, task, u!!) else 0 to false
            task.deepCopy().apply { add("user", b.gson.toJsonTree(mapOf("result" to result, "points" to if (met) task.int("points") else 0,
                "is_success" to met, "state" to met, "is_active" to joined(t, u)))) }
        }
        return mapOf("day" to mapOf("in_index" to index, "in_calendar" to start(t) + (index - 1) * day),
            "items" to items, "user" to dayUser(t, index, u))
    }

    b.route("GET", "tmt.", "media/{name}") { Backend.Reply(200, PNG) }

    b.route("GET", "tmt.", "$api/tournament") {
        val u = user ?: return@route unauthorized
        data(mapOf("data" to tournaments.filter { !ended(it) }.map { brief(it, u) }, "current_page" to 1, "last_page" to 1))
    }
    b.route("GET", "tmt.", "$api/tournament/{id}") {
        val u = user ?: return@route unauthorized
        val t = tournament(params[0]) ?: return@route notFound()
        data(brief(t, u) + mapOf("reward_type" to t.int("reward_type"),
            "rewards" to t.getAsJsonArray("rewards").map { r -> r.asJsonObject.let {
                mapOf("for_place" to it.int("place"), "min_point" to it.int("min_point"), "max_point" to it.int("max_point"),
                    "items" to listOf(mapOf("id" to it.int("id"), "name" to it.str("name"), "cover" to media("prize.png")))) } }))
    }
    b.route("GET", "tmt.", "$api/tournament/{id}/ladder") {
        val u = user ?: return@route unauthorized
        val t = tournament(params[0]) ?: return@route notFound()
        val all = ladder(t)
        val index = currentIndex(t)
        val top = if (t.int("reward_type") == 2) 0 else 3 // a gift marathon (reward type 2) ranks no top three
        data(mapOf("top" to all.take(top), "other" to all.drop(top),
            "current_day_calendar" to if (index in 1..t.int("days")!!) calendarDay(t, index, u) else null))
    }
    b.route("PUT", "tmt.", "$api/tournament/{id}/action") {
        val u = user ?: return@route unauthorized
        val t = tournament(params[0]) ?: return@route notFound()
        if (ended(t)) return@route Backend.Reply(422, mapOf("error" to mapOf("message" to "The marathon has ended")))
        val set = members.getOrPut(t.int("id")!!) { ConcurrentHashMap.newKeySet() }
        if (body.get("accept")?.asBoolean == true) { set += u.id; left -= u.id to t.int("id")!! }
        else { set -= u.id; left += u.id to t.int("id")!! }
        data("ok")
    }
    b.route("PUT", "tmt.", "$api/tournament/{id}/invite") {
        user ?: return@route unauthorized
        val t = tournament(params[0]) ?: return@route notFound()
        val ids = body.getAsJsonArray("ids")?.map { it.asInt }.orEmpty()
        if (ids.any { !b.state.users.containsKey(it) }) return@route notFound()
        ids.forEach { b.state.users[it]!!.fields["banner"] = mapOf("id" to t.int("id"), "target_id" to t.int("id"), "type" to 2, "banner" to media("banner.png")) }
        b.say("tournament ${t.int("id")} invites $ids")
        data("ok")
    }
    b.route("GET", "tmt.", "$api/tournament/{id}/calendar") {
        val u = user ?: return@route unauthorized
        val t = tournament(params[0]) ?: return@route notFound()
        val days = t.int("days")!!
        val current = currentIndex(t).coerceIn(0, days)
        data(mapOf("details" to (1..days).map { calendarDay(t, it, u) },
            "summary" to mapOf("day" to mapOf("current" to current, "count" to days),
                "tournament" to mapOf("is_start" to (now() >= start(t)), "is_ended" to ended(t)),
                "user" to dayUser(t, 1, u, total = true))))
    }
    b.route("GET", "tmt.", "$api/tournament/{tid}/reward/{rid}") {
        user ?: return@route unauthorized
        val t = tournament(params[0]) ?: return@route notFound()
        val r = t.getAsJsonArray("rewards").map { it.asJsonObject }.firstOrNull { it.int("id") == params[1].toIntOrNull() }
            ?: return@route notFound()
        data(mapOf("id" to r.int("id"), "name" to r.str("name"), "image" to media("prize.png"),
            "place" to r.int("place"), "description" to r.str("description")))
    }
    b.route("GET", "tmt.", "$api/sponsor/{id}") {
        user ?: return@route unauthorized
        val s = sponsors.firstOrNull { it.int("id") == params[0].toIntOrNull() } ?: return@route notFound()
        data(mapOf("id" to s.int("id"), "title" to s.str("title"), "subtitle" to s.str("subtitle"),
            "description" to s.str("description"), "image" to media("sponsor.png"), "superscribe" to s.get("superscribe")))
    }
    b.route("PUT", "tmt.", "$api/user/tournament/result/view") {
        val u = user ?: return@route unauthorized
        val t = tournament(body.get("tournament_id")?.asString ?: "") ?: return@route notFound()
        if (body.get("result_viewed")?.asBoolean == true) viewed += u.id to t.int("id")!!
        data("ok")
    }
    b.route("GET", "tmt.", "$api/user/tournament/history") {
        val u = user ?: return@route unauthorized
        val page = query("page")?.toIntOrNull() ?: 1
        val limit = query("limit")?.toIntOrNull() ?: 15
        val mine = tournaments.filter { ended(it) && joined(it, u) }.sortedByDescending { end(it) }
        val last = maxOf(1, (mine.size + limit - 1) / limit)
        data(mapOf("data" to mine.drop((page - 1) * limit).take(limit).map { brief(it, u) },
            "current_page" to page, "last_page" to last))
    }
}

/** A 1x1 PNG: every marathon image is this placeholder. */
private val PNG = java.util.Base64.getDecoder().decode(
    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
