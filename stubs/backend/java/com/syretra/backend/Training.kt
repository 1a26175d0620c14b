package com.syretra.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** Training home, categories, trainings, video workouts, programs. */
fun trainingRoutes(b: Backend) {
    val seed = b.seed.getAsJsonObject("training")
    val v = "api/client/v13"
    val categories = seed.getAsJsonArray("categories").map { it.asJsonObject }
    val trainings = seed.getAsJsonArray("trainings").map { it.asJsonObject }

    /** A seed media path as the URL the app downloads it from (this server, NTP host). */
    fun media(path: String) = "${b.url}/ntp.fitness-app.example/$path"
    fun withUrls(e: JsonElement): JsonElement = when {
        e.isJsonObject -> JsonObject().also { o ->
            e.asJsonObject.entrySet().forEach { (k, x) ->
                o.add(k, if ((k == "url" || k == "cover" || k == "image") && x.isJsonPrimitive) com.google.gson.JsonPrimitive(media(x.asString)) else withUrls(x))
            }
        }
        e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(withUrls(it)) } }
        else -> e
    }
    fun category(id: Int) = categories.firstOrNull { it["id"].asInt == id }
    fun training(cat: Int, id: Int) = trainings.firstOrNull { it["id"].asInt == id && it["category_id"].asInt == cat }
    fun trainingById(id: Int) = trainings.firstOrNull { it["id"].asInt == id }
    /** A training as the list shows it (no media), with its category. */
    fun listItem(t: JsonObject) = (withUrls(t) as JsonObject).apply {
        listOf("exercises", "audio", "countdown_audio").forEach { remove(it) }
        add("category", withUrls(category(t["category_id"].asInt)!!))
    }
    fun full(t: JsonObject) = (withUrls(t) as JsonObject).apply {
        listOf("audio", "post_audio", "exercises", "squeak_when_begin", "squeak_when_end", "well_done", "countdown_audio", "advice")
            .forEach { if (!has(it)) add(it, JsonArray()) }
        add("category", withUrls(category(t["category_id"].asInt)!!))
    }
    fun ok(data: Any?) = mapOf("data" to data)
    fun notFound() = Backend.Reply(404, mapOf("error" to mapOf("message" to "not found")))
    fun noUser() = Backend.Reply(401, mapOf("error" to mapOf("message" to "unauthorized")))

    // Trainings started by users: id -> record; each user's program.
    class Session(val id: Int, val user: Int, val training: JsonObject, val start: Long) {
        val logs = mutableListOf<JsonElement>()
        var end: Long? = null
        var success = false
    }
    /** A program: per weekday (Calendar numbering) a training and its start time; the days done. */
    class Slot(val training: JsonObject, val startTime: Int?)
    class Program(val id: Int, val name: String, val createdAt: Long, val week: Map<Int, Slot>) {
        val done = mutableSetOf<Long>()
    }
    val sessions = ConcurrentHashMap<Int, Session>()
    val programs = ConcurrentHashMap<Int, Program>()
    val ids = AtomicInteger(1)

    val zone = TimeZone.getTimeZone("GMT+5")
    fun midnight(sec: Long) = Calendar.getInstance(zone).apply {
        timeInMillis = sec * 1000
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis / 1000
    fun now() = System.currentTimeMillis() / 1000
    /** One entry a day: the weekday's training (null on a rest day), dated at its start time. */
    fun dayJson(p: Program, day: Long): Map<String, Any?> {
        val slot = p.week[Calendar.getInstance(zone).apply { timeInMillis = day * 1000 }.get(Calendar.DAY_OF_WEEK)]
        return mapOf("training" to slot?.let { listItem(it.training) }, "is_done" to (day in p.done),
            "date" to day + (slot?.startTime ?: 0), "start_time" to slot?.startTime)
    }
    fun days(from: Long, count: Int) = (0 until count).map { from + it * 86_400L }
    fun programJson(p: Program) = mapOf(
        "id" to p.id, "name" to p.name, "active" to true, "duration_in_days" to 7,
        "count_of_done_trainings" to p.done.size, "created_at" to p.createdAt,
        "schedule" to days(midnight(now()), 7).filter { dayJson(p, it)["training"] != null }.map { dayJson(p, it) }
    )

    // Categories, paged (Laravel style: a page below 1 is page 1).
    b.route("GET", "ntp.", "$v/training/system") {
        val limit = query("limit")?.toInt() ?: 10
        val page = maxOf(1, query("page")?.toInt() ?: 1)
        val last = maxOf(1, (categories.size + limit - 1) / limit)
        ok(mapOf("data" to categories.drop((page - 1) * limit).take(limit).map(::withUrls),
            "current_page" to page, "last_page" to last))
    }
    b.route("GET", "ntp.", "$v/training/system/type_and_level") { ok(seed["filters"]) }
    // A category's trainings; types (comma list, 0 = all) and level (1..3) narrow it.
    b.route("GET", "ntp.", "$v/training/system/{categoryId}") {
        val cat = category(params[0].toInt()) ?: return@route notFound()
        val types = query("types").orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }
        val level = query("level")?.toIntOrNull()
        val list = trainings.filter { t ->
            t["category_id"].asInt == cat["id"].asInt &&
                (types.isEmpty() || 0 in types || t["types"].asJsonArray.any { it.asInt in types }) &&
                (level == null || t["level_to_int"].asInt == level)
        }
        ok((withUrls(cat) as JsonObject).apply { add("trainings", b.gson.toJsonTree(list.map(::listItem))) })
    }
    b.route("GET", "ntp.", "$v/training/system/{categoryId}/child/{trainingId}") {
        training(params[0].toInt(), params[1].toInt())?.let { ok(full(it)) } ?: notFound()
    }
    b.route("POST", "ntp.", "$v/training/system/{categoryId}/child/{trainingId}/start") {
        val u = user ?: return@route noUser()
        val t = training(params[0].toInt(), params[1].toInt()) ?: return@route notFound()
        val s = Session(ids.getAndIncrement(), u.id, t, body["start_time"]?.takeIf { !it.isJsonNull }?.asLong ?: 0)
        sessions[s.id] = s
        u.fields["running_system"] = s.id // what check_broken reports until it ends or is dropped
        ok(mapOf("user_training_id" to s.id))
    }
    fun own(call: Backend.Call, id: String): Session? = sessions[id.toInt()]?.takeIf { it.user == call.user?.id }
    b.route("PUT", "ntp.", "$v/training/benedicat_salva/system/{id}") {
        val s = own(this, params[0]) ?: return@route notFound()
        s.logs.addAll(body.getAsJsonArray("items")); null
    }
    b.route("GET", "ntp.", "$v/training/benedicat_salva/system/{id}") {
        val s = own(this, params[0]) ?: return@route notFound()
        ok(mapOf("id" to s.id, "training" to full(s.training), "details" to s.logs.lastOrNull()?.asJsonObject?.get("details")))
    }
    b.route("DELETE", "ntp.", "$v/training/benedicat_salva/system/{id}") {
        sessions.remove((own(this, params[0]) ?: return@route notFound()).id)
        user!!.fields.remove("running_system", params[0].toInt()); null
    }
    // End: the body's "id" is the user training, "training_id" the training.
    b.route("POST", "ntp.", "$v/training/system/{categoryId}/child/{trainingId}/end") {
        val s = body["id"]?.takeIf { !it.isJsonNull }?.let { own(this, it.asString) } ?: return@route notFound()
        s.end = body["end_time"]?.takeIf { !it.isJsonNull }?.asLong ?: (System.currentTimeMillis() / 1000)
        s.success = body["is_success"]?.asBoolean ?: false
        user!!.fields.remove("running_system", s.id)
        if (s.success) b.state.finish(s.user, State.Finished(s.end!!, false))
        val today = midnight(s.end!!)
        programs[s.user]?.takeIf { s.success && dayJson(it, today)["training"] != null &&
            it.week.values.any { w -> w.training["id"] == s.training["id"] } }?.done?.add(today)
        ok("ok")
    }
    b.route("GET", "ntp.", "$v/user/training/history/spent_time") {
        val u = user ?: return@route noUser()
        val total = sessions.values.filter { it.user == u.id && it.end != null }.sumOf { (it.end!! - it.start).coerceAtLeast(0) }
        ok(mapOf("total" to total, "items" to emptyList<Any>()))
    }

    // Programs: POST builds the week from today's date on, one day a chosen weekday.
    val weekdays = listOf("sun", "mon", "tue", "wed", "thu", "fri", "sat")
    b.route("GET", "ntp.", "$v/program") {
        val u = user ?: return@route noUser()
        ok(programs[u.id]?.let(::programJson))
    }
    b.route("POST", "ntp.", "$v/program") {
        val u = user ?: return@route noUser()
        val week = body.getAsJsonArray("program").map { it.asJsonObject }.filter { it["training_id"].asInt != 0 }.associate { p ->
            val t = trainingById(p["training_id"].asInt) ?: return@route Backend.Reply(422, mapOf("error" to mapOf("message" to "no training")))
            weekdays.indexOf(p["weekday"].asString) + 1 to Slot(t, p["start_time"]?.takeIf { !it.isJsonNull }?.asInt)
        }
        if (week.isEmpty()) return@route Backend.Reply(422, mapOf("error" to mapOf("message" to "empty program")))
        val p = Program(ids.getAndIncrement(), body["name"]?.asString ?: "", now(), week)
        programs[u.id] = p
        ok(programJson(p))
    }
    b.route("DELETE", "ntp.", "$v/program") {
        val u = user ?: return@route noUser()
        programs.remove(u.id) ?: return@route notFound(); null
    }
    // The days from start_date on (days_count of them), from the program's first day to today.
    b.route("GET", "ntp.", "$v/program/history") {
        val p = programs[(user ?: return@route noUser()).id] ?: return@route ok(emptyList<Any>())
        val from = midnight(query("start_date")!!.toLong())
        ok(days(from, query("days_count")!!.toInt()).filter { it >= midnight(p.createdAt) && it <= midnight(now()) }.map { dayJson(p, it) })
    }
    // The next two weeks after today.
    b.route("GET", "ntp.", "$v/program/future") {
        val p = programs[(user ?: return@route noUser()).id] ?: return@route ok(emptyList<Any>())
        ok(days(midnight(now()) + 86_400, 14).map { dayJson(p, it) })
    }

    // The media a training downloads: small placeholder bytes named after the file.
    b.route("GET", "ntp.", "media/{name}") { "placeholder:${params[0]}".toByteArray() }

    // OpenWeatherMap's current weather: the seed's nearest place to lat/lon.
    b.route("GET", "api.openweathermap.org", "data/2.5/weather") {
        val lat = query("lat")!!.toDouble(); val lon = query("lon")!!.toDouble()
        // OpenWeatherMap reports live weather for the given coordinates, while this stub picks the
        // seed place with the smallest flat lat/lon distance. The non-null assertion after
        // minByOrNull throws if the seed's weather list is empty.
        val w = seed.getAsJsonArray("weather").map { it.asJsonObject }
            .minByOrNull { Math.hypot(it["lat"].asDouble - lat, it["lon"].asDouble - lon) }!!
        // Wind "deg" is fixed at 0 here, unlike OpenWeatherMap, whose current-weather response
        // gives the measured wind direction.
        mapOf("coord" to mapOf("lat" to lat, "lon" to lon), "weather" to listOf(mapOf("main" to w["main"].asString)),
            "main" to mapOf("temp" to w["temp"].asFloat, "humidity" to w["humidity"].asInt),
            "wind" to mapOf("speed" to w["wind"].asFloat, "deg" to 0f), "name" to w["name"].asString)
    }
}
