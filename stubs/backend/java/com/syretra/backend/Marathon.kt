package com.syretra.backend

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Jobs F1 to F8: marathons (TMT tournament/...). Tournaments, their day tasks, prizes, sponsors,
 * seeded results (their phones' users are members) and banners come from the seed's "marathon" key;
 * dates are days from now. A training task (type 2) names its training: value = training id,
 * condition = its category. Joining, leaving, invites, viewed results and viewed banners are kept here.
 */
fun marathonRoutes(b: Backend) {
    val api = "api/client/v13"
    val seed = b.seed.getAsJsonObject("marathon")
    val day = 86400L
    val now0 = System.currentTimeMillis() / 1000
    val tournaments = seed.getAsJsonArray("tournaments").map { it.asJsonObject }
    val sponsors = seed.getAsJsonArray("sponsors").map { it.asJsonObject }
    val members = ConcurrentHashMap<Int, MutableSet<Int>>()      // tournament -> user ids
    val invites = ConcurrentHashMap<Int, MutableSet<Int>>()      // tournament -> invited user ids
    val viewed = ConcurrentHashMap.newKeySet<Pair<Int, Int>>()  // (user, tournament) results seen
    val bannersSeen = ConcurrentHashMap.newKeySet<Pair<Int, Int>>()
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

    /** Everyone on the ladder: seeded rivals, then the users who joined, best first. */
    fun ladder(t: JsonObject): List<Map<String, Any?>> {
        data class Rung(val id: Int, val name: String?, val points: Int, val avatar: String?)
        val rivals = t.getAsJsonArray("ladder").mapIndexed { i, it ->
            val r = it.asJsonObject
            Rung(1000 + i, r.str("name"), r.int("points")!!, r.str("avatar")?.let(::media))
        }
        val real = (members[t.int("id")].orEmpty().mapNotNull { b.state.users[it] } + seededUsers(t).filter { joined(t, it) })
            .distinct().map { u -> Rung(u.id, u.name, seededResult(t, u)?.int("points") ?: 0, null) }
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
            "points" to (seededResult(t, u)?.int("points") ?: 0),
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

    /** The day [index] (1-based) of [t]: its tasks and what [u] did that day. */
    fun calendarDay(t: JsonObject, index: Int, u: State.User?): Map<String, Any?> {
        val tasks = t.getAsJsonArray("tasks")
        val items = tasks[(index - 1) % tasks.size()].asJsonArray
        return mapOf("day" to mapOf("in_index" to index, "in_calendar" to start(t) + (index - 1) * day),
            "items" to items, "user" to mapOf("result" to 0, "points" to 0, "is_success" to false,
                "state" to false, "is_active" to joined(t, u)))
    }
    fun currentIndex(t: JsonObject) = ((now() - start(t)) / day + 1).toInt()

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
        invites.getOrPut(t.int("id")!!) { ConcurrentHashMap.newKeySet() } += ids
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
                "user" to mapOf("result" to 0, "points" to 0, "is_success" to false, "state" to false, "is_active" to joined(t, u)))))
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
    // A marathon a friend invited the user to is announced by a banner until the user confirms it.
    b.route("GET", "aru.", "$api/user/check/banner") {
        val u = user ?: return@route unauthorized
        val t = tournaments.firstOrNull { t -> val id = t.int("id")!!
            invites[id]?.contains(u.id) == true && (u.id to id) !in bannersSeen && !joined(t, u) && !ended(t) }
        data(t?.let { mapOf("id" to it.int("id"), "target_id" to it.int("id"), "type" to 2, "banner" to media("banner.png")) })
    }
    b.route("PUT", "aru.", "$api/user/confirm/banner/{id}") {
        val u = user ?: return@route unauthorized
        val t = tournament(params[0]) ?: return@route notFound()
        bannersSeen += u.id to t.int("id")!!
        data("ok")
    }
}

/** A 1x1 PNG: every marathon image is this placeholder. */
private val PNG = java.util.Base64.getDecoder().decode(
    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
