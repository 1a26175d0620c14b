package com.syretra.backend

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

/** Music, radio, playlists, Apple Music. */
fun musicRoutes(b: Backend) {
    val seed = b.seed.getAsJsonObject("music")
    val ntp = "api/client/v13"
    // Developer tokens this server handed out by apn_token (Apple accepts only those).
    val devTokens = ConcurrentHashMap.newKeySet<String>()
    fun obj(o: JsonObject): Map<String, Any?> = b.gson.fromJson(o, Map::class.java).mapKeys { it.key.toString() }
    fun playlists() = seed.getAsJsonArray("playlists").map { obj(it.asJsonObject) }
    // Radio streams are tiny placeholder files this server serves.
    fun stations(group: JsonObject) = group.getAsJsonArray("stations").map { s ->
        obj(s.asJsonObject) + mapOf("uri" to "${b.url}/ntp.fitness-app.example/media/radio/${s.asJsonObject["id"].asInt}.wav",
            "category" to mapOf("id" to group["id"].asInt, "active" to true, "position" to group["id"].asInt, "name" to group["name"].asString))
    }
    fun radios() = seed.getAsJsonArray("radios").map { it.asJsonObject }

    b.route("GET", "ntp.", "$ntp/music") {
        mapOf("data" to listOf(
            mapOf("type" to 1, "name" to "Training playlists", "items" to playlists().filter { it["popular"] == true }),
            mapOf("type" to 2, "name" to "Radio", "items" to radios().flatMap { stations(it) }),
            mapOf("type" to 3, "name" to "My music", "items" to emptyList<Any>())))
    }
    b.route("GET", "ntp.", "$ntp/radio") {
        mapOf("data" to radios().map { mapOf("id" to it["id"].asInt, "name" to it["name"].asString, "stations" to stations(it)) })
    }
    b.route("GET", "ntp.", "$ntp/playlist") {
        val all = playlists()
        val limit = (query("limit")?.toIntOrNull() ?: 30).coerceAtLeast(1)
        val page = (query("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val last = maxOf(1, (all.size + limit - 1) / limit)
        mapOf("data" to mapOf("data" to all.drop((page - 1) * limit).take(limit), "current_page" to page, "last_page" to last))
    }
    b.route("GET", "ntp.", "$ntp/apn_token") {
        if (user == null) Backend.Reply(401, mapOf("error" to mapOf("message" to "Unauthenticated")))
        else mapOf("data" to "dev-${user!!.id}-${System.nanoTime()}".also { devTokens += it })
    }
    b.route("GET", "ntp.", "media/radio/{id}") { silence() }

    // Apple Music: the developer token must be one apn_token issued, the user token a subscriber's.
    val apple = seed.getAsJsonObject("apple_music")
    fun Backend.Call.refused(): Backend.Reply? {
        val dev = request.getHeader("Authorization")?.removePrefix("Bearer ")
        // Only tokens that apn_token handed out pass here, unlike the Apple Music API, which takes
        // a developer token as a JWT signed with a MusicKit private key.
        return if (dev == null || dev !in devTokens) Backend.Reply(401, mapOf("errors" to listOf(mapOf("status" to "401"))))
        else if (request.getHeader("Music-User-Token") !in backend.state.appleMusicUsers)
            Backend.Reply(403, mapOf("errors" to listOf(mapOf("status" to "403"))))
        else null
    }
    b.route("GET", "api.music.apple.com", "v1/me/storefront") {
        refused() ?: mapOf("data" to listOf(mapOf("id" to apple["storefront"].asString, "type" to "storefronts",
            "href" to "/v1/storefronts/${apple["storefront"].asString}")))
    }
    b.route("GET", "api.music.apple.com", "v1/catalog/{storefront}/playlists/{id}") {
        refused() ?: run {
            val list = apple.getAsJsonObject("playlists")[params[1]]?.asJsonObject
            if (list == null || params[0] != apple["storefront"].asString) Backend.Reply(404, mapOf("errors" to listOf(mapOf("status" to "404"))))
            else mapOf("data" to listOf(mapOf("id" to params[1], "type" to "playlists",
                "attributes" to mapOf("name" to list["name"].asString, "curatorName" to list["curator"].asString),
                "relationships" to mapOf("tracks" to mapOf("data" to list.getAsJsonArray("tracks").map { t ->
                    val o = t.asJsonObject
                    mapOf("id" to o["id"].asString, "type" to "songs", "attributes" to mapOf(
                        "name" to o["name"].asString, "artistName" to o["artist"].asString, "composerName" to o["artist"].asString,
                        "durationInMillis" to o["ms"].asLong, "artwork" to mapOf("url" to "${b.url}/art/{w}x{h}.jpg", "width" to 500)))
                })))))
        }
    }
}

/** A tenth of a second of 8 kHz mono 8-bit silence as a WAV file. */
private fun silence(): ByteArray {
    val n = 800
    val h = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN)
    h.put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
        .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(n)
    repeat(n) { h.put(0x80.toByte()) }
    return h.array()
}
