package com.syretra.backend

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOServer
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Stand-in for the servers the app talks to, which can't be had here: its own hosts (NTP, TMT,
 * ARU, REST, ERR, push), the socket.io server, and the outside APIs it names (Apple Music, Google
 * Fit REST, weather). One in-process server on a free loopback port; the app reaches it through
 * -Dou7.backend=[url] (network/dagger/NetworkModule.kt backendUrl), which puts the host it names
 * in front of each path. State lives in memory ([State]); the content the servers own comes from
 * backend-seed.json. Each area's endpoints are added with [route].
 */
class Backend(private val logFile: File? = null) : Dispatcher() {
    val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    val seed: JsonObject = JsonParser.parseString(
        Backend::class.java.getResource("/backend-seed.json")!!.readText()
    ).asJsonObject
    val state = State()
    val log = mutableListOf<String>()
    private val routes = mutableListOf<Route>()
    private val http = MockWebServer()
    private lateinit var socketServer: SocketIOServer
    private var socketPort = 0
    lateinit var url: String
        private set

    /** A request as a handler sees it: path parameters, query, JSON body and the caller. */
    class Call(val request: RecordedRequest, val params: List<String>, val backend: Backend) {
        val body: JsonObject by lazy {
            request.body.readUtf8().let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject }
        }
        fun query(name: String): String? = request.requestUrl?.queryParameter(name)
        /** The signed-in user of the Bearer token, or null. */
        val user: State.User? get() = request.getHeader("Authorization")?.removePrefix("Bearer ")
            ?.let { backend.state.userOfToken(it) }
    }

    /** A reply with another status than 200; [body] is sent as JSON. */
    class Reply(val code: Int, val body: Any? = null)

    private class Route(val method: String, val host: String, val path: Regex, val handler: Call.() -> Any?)

    /** [path] is after the host, e.g. "api/client/v13/user/{id}"; each {name} matches one segment. */
    fun route(method: String, host: String, path: String, handler: Call.() -> Any?) {
        routes += Route(method, host, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), handler)
    }

    fun start(): Backend {
        socketPort = ServerSocket(0).use { it.localPort }
        socketServer = SocketIOServer(Configuration().apply { hostname = "127.0.0.1"; port = socketPort })
        // An app's socket has joined the namespace: from here on it gets the events sent to it.
        socketServer.addNamespace(SOCKET_NAMESPACE).addConnectListener { say("socket joined") }
        socketServer.start()
        http.dispatcher = this
        http.start(InetAddress.getByName("127.0.0.1"), 0)
        url = http.url("/").toString().trimEnd('/')
        Routes.all(this)
        return this
    }

    fun stop() {
        http.shutdown()
        socketServer.stop()
    }

    /** Sends a socket.io event to every connected app, as the server does. */
    fun emit(event: String, data: Any) {
        say("socket emit $event")
        // As JSON the app reads: the server's Jackson can't write Gson trees (JsonObject) the routes keep.
        socketServer.getNamespace(SOCKET_NAMESPACE).broadcastOperations.sendEvent(event,
            com.fasterxml.jackson.databind.ObjectMapper().readTree(gson.toJson(data)))
    }

    /** Handles an event the app sends on its socket (its payload as JSON text). */
    fun onSocket(event: String, handler: (String) -> Unit) = socketServer.getNamespace(SOCKET_NAMESPACE)
        .addEventListener(event, String::class.java) { _, data, _ -> handler(data) }

    /** Sends [prefix] + the room of [key] (md5(md5(key)), as the app's SocketListener builds it). */
    fun emitTo(prefix: String, key: String?, data: Any) = emit(prefix + (key?.let { md5(md5(it)) } ?: ""), data)

    private fun md5(s: String) = java.security.MessageDigest.getInstance("MD5").digest(s.toByteArray())
        .joinToString("") { "%02x".format(it) }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath.trimStart('/')
        if (path.startsWith("socket.io/")) return bridgeSocket(request)
        // Apple Music's service uses absolute paths (/v1/...), which drop the host segment.
        val (host, rest) = if (path.startsWith("v1/")) "api.music.apple.com" to path
            else path.substringBefore('/') to path.substringAfter('/', "")
        for (route in routes) {
            if (route.method != request.method || !host.startsWith(route.host)) continue
            val match = route.path.matchEntire(rest) ?: continue
            val result = try {
                Call(request, match.groupValues.drop(1), this).(route.handler)()
            } catch (e: Exception) {
                Reply(500, mapOf("error" to mapOf("message" to e.toString())))
            }
            val reply = result as? Reply ?: Reply(200, result)
            say("${request.method} $host/$rest -> ${reply.code}")
            return MockResponse().setResponseCode(reply.code).apply {
                when (val b = reply.body) {
                    null -> setBody("{}")
                    is ByteArray -> setBody(okio.Buffer().write(b))
                    is String -> setBody(b)
                    else -> setBody(gson.toJson(b))
                }
            }
        }
        say("${request.method} $host/$rest -> 404 (no route)")
        return MockResponse().setResponseCode(404).setBody("{}")
    }

    /** The app's socket opens on this port: its frames are passed to the socket.io server. */
    private fun bridgeSocket(request: RecordedRequest): MockResponse {
        say("socket connect")
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            var server: WebSocket? = null
            override fun onOpen(webSocket: WebSocket, response: Response) {
                server = OkHttpClient().newWebSocket(
                    Request.Builder().url("ws://127.0.0.1:$socketPort${request.path}").build(),
                    object : WebSocketListener() {
                        override fun onMessage(ws: WebSocket, text: String) { webSocket.send(text) }
                        override fun onClosed(ws: WebSocket, code: Int, reason: String) { webSocket.close(code, reason) }
                    })
            }
            override fun onMessage(webSocket: WebSocket, text: String) { server?.send(text) }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { server?.close(code, reason) }
        })
    }

    @Synchronized
    fun say(line: String) {
        log += line
        logFile?.appendText(line + "\n")
    }

    companion object {
        /** The app connects to backendUrl("https://socket.example"), whose path is this namespace. */
        const val SOCKET_NAMESPACE = "/socket.example/"
    }
}
