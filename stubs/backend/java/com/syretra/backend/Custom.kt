package com.syretra.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** Custom run/walk, Polar, Activity tab, Google Fit, widgets. */
fun customRoutes(b: Backend) {
    val v = "api/client/v13"
    val nextId = AtomicInteger(1)
    // Custom trainings by id (the app's HistoryCustomTrainingItem JSON), with their owner.
    val trainings = ConcurrentHashMap<Int, JsonObject>()
    val owners = ConcurrentHashMap<Int, Int>()
    val ended = ConcurrentHashMap.newKeySet<Int>()
    // Extra devices (Polar straps), per user; daily activity is in [State.activity].
    val devices = ConcurrentHashMap<Int, MutableList<JsonObject>>()
    val activity = b.state.activity
    val unauthorized = Backend.Reply(401, mapOf("error" to mapOf("message" to "Unauthenticated")))
    fun mine(c: Backend.Call, id: Int) = c.user != null && owners[id] == c.user!!.id
    fun detail(t: JsonObject, type: Int) = t.getAsJsonArray("details")?.map { it.asJsonObject }
        ?.firstOrNull { it["type"].asInt == type }?.get("value")?.asFloat ?: 0f

    b.route("POST", "ntp.", "$v/training/custom/start") {
        val user = user ?: return@route unauthorized
        val id = nextId.getAndIncrement()
        trainings[id] = body.deepCopy().apply { addProperty("id", id) }
        owners[id] = user.id
        user.fields["running_custom"] = id // what check_broken reports until it ends or is dropped
        mapOf("data" to mapOf("user_training_id" to id))
    }
    // Logs of a running training: the last one holds its details so far and every GPS point.
    b.route("PUT", "ntp.", "$v/training/benedicat_salva/custom/{id}") {
        val id = params[0].toInt()
        if (!mine(this, id) || id in ended) return@route Backend.Reply(404)
        val t = trainings.getValue(id)
        body.getAsJsonArray("items").lastOrNull()?.asJsonObject?.let { log ->
            log["details"]?.let { t.add("details", it) }
            log["locations"]?.let { t.add("locations", it) }
        }
        null
    }
    b.route("GET", "ntp.", "$v/training/benedicat_salva/custom/{id}") {
        val id = params[0].toInt()
        if (!mine(this, id) || id in ended) Backend.Reply(404) else mapOf("data" to trainings[id])
    }
    // Drops an interrupted training: it is kept as ended with the weather it was given.
    b.route("PATCH", "ntp.", "$v/training/benedicat_salva/custom/{id}") {
        val id = params[0].toInt()
        if (!mine(this, id) || id in ended) return@route Backend.Reply(404)
        trainings.getValue(id).add("weather", body)
        ended += id
        user!!.fields.remove("running_custom", id)
        mapOf("data" to "ok")
    }
    b.route("POST", "ntp.", "$v/training/custom/end") {
        val id = body["id"]?.takeUnless { it.isJsonNull }?.asInt ?: return@route Backend.Reply(422)
        if (!mine(this, id)) return@route Backend.Reply(404)
        trainings[id] = body.deepCopy()
        ended += id
        user!!.fields.remove("running_custom", id)
        fun d(type: Int) = detail(body, type).toDouble()
        b.state.finish(user!!.id, State.Finished(body["end_time"]?.takeUnless { it.isJsonNull }?.asLong ?: (System.currentTimeMillis() / 1000),
            true, step = d(4), kcal = d(3), km = d(1)))
        mapOf("data" to "ok")
    }
    b.route("GET", "ntp.", "$v/user/training/history/custom/{id}") {
        val id = params[0].toInt()
        if (!mine(this, id) || id !in ended) Backend.Reply(404) else mapOf("data" to trainings[id])
    }

    b.route("POST", "aru.", "$v/device/add/additional") {
        val user = user ?: return@route unauthorized
        val list = devices.getOrPut(user.id) { mutableListOf() }
        synchronized(list) {
            list.removeAll { it["device_id"] == body["device_id"] }
            list += body
        }
        mapOf("data" to "ok")
    }

    fun dayOf(seconds: Long) = b.state.day(seconds)
    // Daily activity as Google Fit gave it to the app, by day.
    b.route("POST", "aru.", "$v/user/activity/update") {
        val user = user ?: return@route unauthorized
        val days = activity.getOrPut(user.id) { ConcurrentHashMap() }
        body.getAsJsonArray("activity").forEach { e ->
            val day = dayOf(e.asJsonObject["done_date"].asLong)
            days[day] = e.asJsonObject
        }
        null
    }
    // The 7 days ending on "date": steps, kcal, active time and km, with that day's custom trainings.
    b.route("GET", "aru.", "$v/user/activity/get") {
        val user = user ?: return@route unauthorized
        val date = query("date")!!.toLong().let { it - Math.floorMod(it, 86400L) }
        val names = listOf("Thursday", "Friday", "Saturday", "Sunday", "Monday", "Tuesday", "Wednesday")
        val data = (6 downTo 0).mapIndexed { index, back ->
            val day = date - back * 86400L
            val a = activity[user.id]?.get(day)
            val custom = trainings.entries.filter { (id, t) ->
                owners[id] == user.id && id in ended && dayOf(t["start_time"]?.asLong ?: 0L) == day
            }.map { it.value }
            fun n(k: String) = a?.get(k)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
            val name = names[Math.floorMod(day / 86400L, 7L).toInt()]
            mapOf("index" to index, "long_name" to name, "short_name" to name.take(2), "timestamp" to day,
                "items" to mapOf("kcal" to n("kcal"), "time" to n("time"), "km" to n("km"), "step" to n("step").toInt(),
                    "trainings" to mapOf("count" to custom.size, "time" to custom.sumOf { detail(it, 5).toInt() },
                        "system" to JsonArray(), "custom" to custom)))
        }
        mapOf("data" to data)
    }
    // The Activity tab's cards: news and marathons from the seed, the user's training time, and
    // the nutrition program as the nutrition routes keep it in the user's fields.
    b.route("GET", "rest.", "$v/layout/main") {
        val user = user ?: return@route unauthorized
        val mine = trainings.filter { (id, _) -> owners[id] == user.id && id in ended }.values
        val seed = b.seed.getAsJsonObject("custom")
        mapOf("data" to mapOf("nutrition" to (user.fields["nutrition"] ?: mapOf("has_active_program" to false)),
            "tournament" to seed["tournament"], "latest_news" to seed["latest_news"],
            "training_spent_time" to mapOf("total" to mine.sumOf { detail(it, 5).toInt() }, "items" to JsonArray())))
    }
}
