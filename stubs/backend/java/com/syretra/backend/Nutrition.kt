package com.syretra.backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.ConcurrentHashMap

/** Nutrition, stories, news. Content from the seed's "nutrition" key. */
fun nutritionRoutes(b: Backend) {
    val v = "api/client/v13"
    val seed = b.seed["nutrition"].asJsonObject
    val news = seed["news"].asJsonArray.map { it.asJsonObject }.toMutableList()
    val newsLikes = ConcurrentHashMap<Int, MutableSet<Int>>()
    val newsShares = ConcurrentHashMap<Int, Int>()
    val programs = ConcurrentHashMap<Int, JsonObject>()   // user id -> the POSTed program
    val mealLikes = ConcurrentHashMap<Int, MutableSet<Int>>()
    val zone = ZoneOffset.ofHours(5)
    fun unauthorized() = Backend.Reply(401, mapOf("error" to mapOf("message" to "Unauthenticated")))

    fun newsOf(item: JsonObject, userId: Int?) = item.deepCopy().apply {
        val likes = newsLikes[item["id"].asInt].orEmpty()
        add("likes", b.gson.toJsonTree(mapOf("count" to likes.size, "user_in_list" to (userId in likes))))
    }
    b.route("GET", "ntp.", "$v/news") {
        val page = query("page")?.toIntOrNull() ?: 1
        val limit = query("limit")?.toIntOrNull() ?: 10
        val all = news.sortedByDescending { it["created_at"].asLong }
        val items = all.drop((page - 1) * limit).take(limit).map { newsOf(it, user?.id) }
        mapOf("data" to mapOf("data" to items, "current_page" to page, "last_page" to maxOf(1, (all.size + limit - 1) / limit)))
    }
    fun findNews(id: String) = news.firstOrNull { it["id"].asString == id || it["uri"].asString == id }
    b.route("GET", "ntp.", "$v/news/{id}") {
        findNews(params[0])?.let { mapOf("data" to newsOf(it, user?.id)) } ?: Backend.Reply(404)
    }
    b.route("PUT", "ntp.", "$v/news/{id}/like") {
        val u = user ?: return@route unauthorized()
        val item = findNews(params[0]) ?: return@route Backend.Reply(404)
        val likes = newsLikes.getOrPut(item["id"].asInt) { ConcurrentHashMap.newKeySet() }
        if (body["liked"]?.asBoolean == true) likes += u.id else likes -= u.id
        null
    }
    b.route("PUT", "ntp.", "$v/news/{id}/share") {
        val item = findNews(params[0]) ?: return@route Backend.Reply(404)
        newsShares.merge(item["id"].asInt, 1, Int::plus)
        b.say("news ${item["id"]} shared ${newsShares[item["id"].asInt]}")
        null
    }
    // The editors publish an article: it joins the feed and every registered device gets the alert.
    b.route("POST", "ntp.", "admin/news") {
        val item = body.deepCopy().apply {
            addProperty("id", (news.maxOfOrNull { it["id"].asInt } ?: 0) + 1)
            addProperty("created_at", System.currentTimeMillis() / 1000)
            addProperty("active", true)
        }
        news += item
        b.state.users.values.filter { "device_id" in it.fields }.map { it.fields["device_id"] as String? }.distinct()
            .forEach { b.emitTo("news-alert-prod-", it, mapOf("data" to newsOf(item, null))) }
        mapOf("data" to item)
    }

    b.route("GET", "ntp.", "$v/nutrition/categories") { mapOf("data" to seed["categories"]) }

    /** One meal of the plan: the seed meal at its time on that day, liked as the user left it. */
    fun meal(m: JsonObject, time: Long, userId: Int) = m.deepCopy().apply {
        val kcal = remove("kcal").asInt
        add("kcal", b.gson.toJsonTree(mapOf("value" to kcal, "type_text" to "kcal", "string_for_show" to "$kcal kcal")))
        addProperty("meal_time", time)
        addProperty("user_liked", m["id"].asInt in mealLikes[userId].orEmpty())
    }
    fun basket(meals: List<JsonObject>) = meals.flatMap { it["shopping_basket"].asJsonArray.map { i -> i.asJsonObject } }
        .groupBy { it["name"].asString }.map { (name, items) ->
            val sum = items.sumOf { it["value_in_numeric"].asDouble }
            val type = items.first()["value_type"].asInt
            mapOf("name" to name, "value" to items.first()["value"].asString.replace(Regex("^[\\d.]+"), "%.0f".format(sum)),
                "value_in_numeric" to sum, "value_type" to type)
        }
    /** Weeks LAST, CURRENT, NEXT (Monday to Sunday, GMT+5); each day: first_meal, then one meal per interval. */
    fun plan(userId: Int, p: JsonObject): Map<String, Any?> {
        val pool = seed["meals"].asJsonArray.map { it.asJsonObject }
            .filter { it["category"].asInt == p["category_id"].asInt }.ifEmpty { seed["meals"].asJsonArray.map { it.asJsonObject } }
        val monday = LocalDate.now(zone).let { it.minusDays(it.dayOfWeek.value - 1L) }
        val weeks = (1..3).map { type ->
            val days = (0 until 7).map { d ->
                val day = monday.plusDays((type - 2) * 7L + d)
                val start = day.atStartOfDay(zone).toEpochSecond()
                val foods = pool.indices.map { i -> meal(pool[i], start + p["first_meal"].asLong + i * p["admission_interval"].asLong, userId) }
                mapOf("timestamp" to start, "short_name" to day.dayOfWeek.name.take(2).lowercase().replaceFirstChar { it.uppercase() },
                    "shopping_basket" to basket(foods), "foods" to foods)
            }
            @Suppress("UNCHECKED_CAST")
            mapOf("active" to (type == 2), "position" to type, "type" to type,
                "shopping_basket" to basket(days.flatMap { it["foods"] as List<JsonObject> }), "days" to days)
        }
        val category = seed["categories"].asJsonArray.first { it.asJsonObject["id"].asInt == p["category_id"].asInt }
        return mapOf("name" to category.asJsonObject["name"].asString, "kcal" to "${seed["kcal"].asJsonObject[p["type"].asString].asInt} kcal",
            "admission_interval" to p["admission_interval"].asInt, "items" to weeks)
    }
    b.route("GET", "ntp.", "$v/nutrition") {
        val u = user ?: return@route unauthorized()
        programs[u.id]?.let { mapOf("data" to plan(u.id, it)) } ?: Backend.Reply(404, mapOf("error" to mapOf("message" to "No active program")))
    }
    b.route("POST", "ntp.", "$v/nutrition") {
        val u = user ?: return@route unauthorized()
        if (seed["categories"].asJsonArray.none { it.asJsonObject["id"].asInt == body["category_id"]?.asInt })
            return@route Backend.Reply(422, mapOf("error" to mapOf("message" to "Unknown category")))
        programs[u.id] = body
        // What the Activity tab's card shows (layout/main): the program is active.
        u.fields["nutrition"] = mapOf("has_active_program" to true)
        // The profile's settings take the form's values too (their sex counts from 0, the form's from 1).
        @Suppress("UNCHECKED_CAST")
        u.fields["settings"] = (u.fields["settings"] as? Map<String, Any?>).orEmpty() +
            mapOf("sex" to body["sex"].asInt - 1, "height" to body["height"].asInt, "weight" to body["weight"].asInt)
        mapOf("data" to "created")
    }
    b.route("DELETE", "ntp.", "$v/nutrition") {
        val u = user ?: return@route unauthorized()
        u.fields["nutrition"] = mapOf("has_active_program" to false)
        if (programs.remove(u.id) == null) Backend.Reply(404) else null
    }
    b.route("POST", "ntp.", "$v/nutrition/like") {
        val u = user ?: return@route unauthorized()
        val likes = mealLikes.getOrPut(u.id) { ConcurrentHashMap.newKeySet() }
        val id = body["food_id"]?.asInt ?: return@route Backend.Reply(422)
        if (body["state"]?.asBoolean == true) likes += id else likes -= id
        null
    }
    // The clock reaches a user's next meal: the server sends it on the user's socket room.
    b.route("POST", "ntp.", "admin/nutrition/due") {
        val now = System.currentTimeMillis() / 1000
        programs.forEach { (id, p) ->
            @Suppress("UNCHECKED_CAST")
            val next = (plan(id, p)["items"] as List<Map<String, Any?>>).flatMap { it["days"] as List<Map<String, Any?>> }
                .flatMap { it["foods"] as List<JsonObject> }.firstOrNull { it["meal_time"].asLong >= now }
            if (next != null) b.emitTo("nutrition-next-food-prod-", id.toString(), mapOf("data" to next))
        }
        null
    }
}
