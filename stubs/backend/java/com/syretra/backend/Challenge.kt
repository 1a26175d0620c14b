package com.syretra.backend

import com.google.gson.JsonObject
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Challenges (TMT marathon/...). Users create them (marathon/add), invite phones,
 * accept, decline or leave. Members are ranked by their result over the challenge's period, from what
 * their apps reported ([State.done]): steps (type 1), finished trainings (2), km (3) or kcal (4); joining
 * order on ties. A challenge whose end has passed is completed. Covers and complaint reasons come from the seed.
 */
fun challengeRoutes(b: Backend) {
    val api = "api/client/v13"
    val seed = b.seed.getAsJsonObject("challenge")
    val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")
    class Ch(val id: Int, val author: Int, val body: JsonObject, val link: String) {
        val members = mutableListOf<Int>()                 // active users, in joining order
        val invited = linkedSetOf<String>()               // phones (digits)
        val viewed = mutableSetOf<Int>()                  // users who saw their final place
        val start get() = body["start"].asLong
        val end get() = body["end"].asLong
    }
    val challenges = ConcurrentHashMap<Int, Ch>()
    val links = ConcurrentHashMap.newKeySet<String>()
    val complaints = mutableListOf<Triple<Int, Int, Int>>()  // user, challenge, reason
    val nextId = AtomicInteger(1)
    val unauthorized = Backend.Reply(401, mapOf("error" to mapOf("message" to "Unauthenticated")))
    fun error(code: Int, message: String) = Backend.Reply(code, mapOf("error" to mapOf("message" to message)))
    fun data(x: Any?) = mapOf("data" to x)
    fun now() = System.currentTimeMillis() / 1000
    fun digits(phone: String?) = phone.orEmpty().filter { it.isDigit() }
    fun JsonObject.str(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString
    fun cover(id: Int?) = seed.getAsJsonArray("covers").map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }
        ?.let { mapOf("id" to it["id"].asInt, "name" to it["name"].asString, "active" to true,
            "url" to "${b.url}/ntp.fitness-app.example/$api/cover/${it["id"].asInt}.png") }
    fun ended(c: Ch) = c.end < now()
    fun result(c: Ch, userId: Int) = b.state.done(userId, c.start, c.end).let { d ->
        when (c.body["type"]?.asInt) { 1 -> d.step; 2 -> d.trainings.size.toDouble(); 3 -> d.km; 4 -> d.kcal; else -> 0.0 }
    }
    fun ranked(c: Ch) = c.members.sortedByDescending { result(c, it) }
    fun place(c: Ch, userId: Int) = ranked(c).indexOf(userId) + 1
    fun person(u: State.User, c: Ch?) = mapOf("id" to u.id, "name" to u.name, "surname" to u.surname,
        "phone" to u.phone.orEmpty(), "avatar" to u.fields["avatar"],
        "result" to c?.let { result(it, u.id) }, "place" to c?.let { place(it, u.id) })
    fun canSee(c: Ch, u: State.User) = c.body["is_public"]?.asBoolean == true || u.id in c.members ||
        c.author == u.id || digits(u.phone) in c.invited
    fun view(c: Ch, u: State.User): Map<String, Any?> {
        val place = place(c, u.id)
        val position = if (ended(c) && place > 0 && u.id !in c.viewed) mapOf("position" to place,
            "title" to "Place $place", "text" to "You finished \"${c.body.str("name")}\" in place $place") else null
        return mapOf("id" to c.id, "share_link" to c.link, "active" to !ended(c),
            "is_public" to (c.body["is_public"]?.asBoolean ?: false), "start" to c.start, "end" to c.end,
            "type_details" to c.body["type_details"], "type" to c.body["type"]?.asInt, "name" to c.body.str("name"),
            "description" to c.body.str("description").orEmpty(), "author" to b.state.users[c.author]?.let { person(it, null) },
            "covers" to listOfNotNull(cover(c.body["cover_id"]?.asInt)),
            "users" to mapOf("active_users" to ranked(c).mapNotNull { b.state.users[it] }.map { person(it, c) },
                "invited_users" to c.invited.toList(), "current_is_active" to (u.id in c.members),
                "current_user_position" to position, "active_users_count" to c.members.size))
    }
    fun mine(u: State.User): Map<String, Any?> {
        val all = challenges.values.sortedByDescending { it.id }
        val active = all.filter { u.id in it.members && !ended(it) }.map { view(it, u) }
        val invited = all.filter { digits(u.phone) in it.invited && u.id !in it.members && !ended(it) }.map { view(it, u) }
        return mapOf("challenges" to mapOf("active" to active, "invited" to invited),
            "marathons" to mapOf("active" to emptyList<Any>(), "invited" to emptyList<Any>()))
    }
    fun Backend.Call.challenge(id: Int?, reply: (Ch, State.User) -> Any?): Any? {
        val u = user ?: return unauthorized
        val c = challenges[id ?: -1] ?: return error(404, "Challenge not found")
        return if (canSee(c, u)) synchronized(c) { reply(c, u) } else error(403, "This challenge is private")
    }

    b.route("GET", "ntp.", "$api/cover") {
        data(mapOf("data" to seed.getAsJsonArray("covers").mapNotNull { cover(it.asJsonObject["id"].asInt) },
            "current_page" to 1, "last_page" to 1))
    }
    b.route("GET", "ntp.", "$api/cover/{name}") { Backend.Reply(200, png) }
    b.route("GET", "tmt.", "$api/marathon/link/generate") {
        user ?: return@route unauthorized
        data(mapOf("link" to "https://ou7.example/c/${java.util.UUID.randomUUID().toString().take(8)}".also { links += it }))
    }
    b.route("POST", "tmt.", "$api/marathon/add") {
        val u = user ?: return@route unauthorized
        val link = body.str("short_link")
        when {
            body.str("name").isNullOrBlank() -> error(422, "The name is required")
            cover(body["cover_id"]?.asInt) == null -> error(422, "Unknown cover")
            body["start"]?.isJsonNull != false || body["end"]?.isJsonNull != false -> error(422, "The period is required")
            link == null || !links.remove(link) -> error(422, "Unknown link")
            else -> Ch(nextId.getAndIncrement(), u.id, body, link).let { c ->
                c.members += u.id
                body.getAsJsonArray("invited_users")?.map { digits(it.asString) }?.filter { it.isNotEmpty() && it != digits(u.phone) }
                    ?.let { c.invited += it }
                challenges[c.id] = c
                data(view(c, u))
            }
        }
    }
    b.route("GET", "tmt.", "$api/user/marathon") { user?.let { data(mine(it)) } ?: unauthorized }
    b.route("GET", "tmt.", "$api/marathon/{id}") { challenge(params[0].toIntOrNull()) { c, u -> data(view(c, u)) } }
    b.route("POST", "tmt.", "$api/marathon/get_by_slug") {
        val uri = body.str("uri").orEmpty()
        challenge(challenges.values.firstOrNull { it.link == uri || it.link.substringAfterLast('/') == uri.substringAfterLast('/') }?.id) { c, u ->
            data(view(c, u))
        }
    }
    b.route("GET", "tmt.", "$api/marathon/{id}/ladder") {
        challenge(params[0].toIntOrNull()) { c, _ ->
            data(ranked(c).mapNotNull { b.state.users[it] }.map { person(it, c) })
        }
    }
    b.route("POST", "tmt.", "$api/user/marathon/action") {
        challenge(body["marathon_id"]?.asInt) { c, u ->
            val phone = digits(u.phone)
            when {
                ended(c) -> error(422, "The challenge is over")
                body["accept"].asBoolean -> {
                    if (phone !in c.invited && c.body["is_public"]?.asBoolean != true) return@challenge error(403, "Not invited")
                    c.invited -= phone
                    if (u.id !in c.members) c.members += u.id
                    data(mine(u))
                }
                u.id in c.members -> { c.members -= u.id; data(mine(u)) }
                phone in c.invited -> { c.invited -= phone; data(mine(u)) }
                else -> error(422, "Not a member")
            }
        }
    }
    b.route("PUT", "tmt.", "$api/marathon/invite") {
        challenge(body["marathon_id"]?.asInt) { c, u ->
            val allowed = if (c.body["is_public"]?.asBoolean == true) u.id in c.members else c.author == u.id
            if (!allowed || ended(c)) return@challenge error(403, "You can't invite to this challenge")
            val memberPhones = c.members.mapNotNull { b.state.users[it]?.phone }.map { digits(it) }
            c.invited += body.getAsJsonArray("phones").map { digits(it.asString) }.filter { it.isNotEmpty() && it !in memberPhones }
            data(view(c, u))
        }
    }
    b.route("GET", "tmt.", "$api/marathon/complaint/list") {
        user ?: return@route unauthorized
        data(seed["complaint_reasons"])
    }
    b.route("POST", "tmt.", "$api/marathon/complaint/create") {
        challenge(body["marathon_id"]?.asInt) { c, u ->
            val reason = body["complaint_type"]?.asInt
            if (seed.getAsJsonArray("complaint_reasons").none { it.asJsonObject["id"].asInt == reason }) error(422, "Unknown reason")
            else if (c.author == u.id) error(422, "You can't complain about your own challenge")
            else {
                synchronized(complaints) { complaints += Triple(u.id, c.id, reason!!) }
                data(seed["complaint_reply"].asString.format(c.body.str("name")))
            }
        }
    }
    b.route("PUT", "tmt.", "$api/user/marathon/results/state") {
        challenge(body["marathon_id"]?.asInt) { c, u ->
            if (body["viewed"]?.asBoolean == true) c.viewed += u.id
            data("ok")
        }
    }
    b.route("GET", "tmt.", "$api/user/marathon/history/list") {
        val u = user ?: return@route unauthorized
        val page = query("page")?.toIntOrNull() ?: 1
        val limit = query("limit")?.toIntOrNull() ?: 15
        val done = challenges.values.filter { u.id in it.members && ended(it) }.sortedByDescending { it.end }
        data(mapOf("data" to done.drop((page - 1) * limit).take(limit).map { view(it, u) },
            "current_page" to page, "last_page" to maxOf(1, (done.size + limit - 1) / limit)))
    }
    // Which of the phones sent belong to users; for a challenge (type 1, id), who is in it already.
    b.route("POST", "aru.", "$api/user/friends/available") {
        user ?: return@route unauthorized
        val c = if (body["type"]?.asInt == 1) challenges[body["id"]?.takeIf { !it.isJsonNull }?.asInt ?: -1] else null
        data(body.getAsJsonArray("phones").map { it.asString }.associateWith { phone ->
            b.state.users.values.filter { digits(it.phone) == digits(phone) && digits(phone).isNotEmpty() }.maxByOrNull { it.id }
                ?.let { person(it, null) + mapOf("is_active" to (c != null && it.id in c.members),
                    "is_selected" to (c != null && digits(phone) in c.invited), "verified" to true) }
        })
    }
}
