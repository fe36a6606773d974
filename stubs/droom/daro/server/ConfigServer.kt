// Stand-in for the Daro config server, which can't be had here: a JDK HTTP server on this machine
// that answers the init call from an apps data file by the Daro-App-Key header, refuses an unknown
// key, and records the events it receives.
package droom.daro.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * [appsFile] holds a JSON object from app key to that app's init answer.
 */
class ConfigServer(appsFile: File) {
    class InitCall(val appKey: String?, val sdkVersion: String?)

    private val apps: JsonObject = Json.parseToJsonElement(appsFile.readText()).jsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val initCalls: MutableList<InitCall> = CopyOnWriteArrayList()
    val events: MutableList<String> = CopyOnWriteArrayList()

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/sdk/init") { exchange ->
            val appKey = exchange.requestHeaders.getFirst("Daro-App-Key")
            initCalls.add(InitCall(appKey, exchange.requestHeaders.getFirst("Sdk-Version")))
            val app = apps[appKey.orEmpty()]
            if (app == null) exchange.answer(401, """{"error":"unknown app key"}""") else exchange.answer(200, app.toString())
        }
        server.createContext("/sdk/events") { exchange ->
            if (apps[exchange.requestHeaders.getFirst("Daro-App-Key").orEmpty()] == null) {
                exchange.answer(401, """{"error":"unknown app key"}""")
            } else {
                events.add(exchange.requestBody.readBytes().decodeToString())
                exchange.answer(200, "{}")
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun HttpExchange.answer(status: Int, body: String) {
        val bytes = body.encodeToByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }
}
