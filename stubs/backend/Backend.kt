// Stands in for the app's backend at API_URL: an in-process HTTP server answering the app's endpoints.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class Req(
    val args: List<String>,
    val query: Map<String, String>,
    val keyClient: String,
    val keyUser: String,
    val body: ByteArray
) {
    val text get() = String(body, Charsets.UTF_8)
    fun <T> body(type: Class<T>): T = Backend.gson.fromJson(text, type)
    fun int(i: Int) = args[i].toInt()
    /** The caller's orders, favourites and passengers are kept under the user key, else the client key. */
    val owner get() = keyUser.ifEmpty { keyClient }
}

class Resp(val status: Int, val type: String, val bytes: ByteArray, val location: String? = null)

class ApiError(val status: Int, message: String) : RuntimeException(message)

object Backend {
    val gson = Gson()
    private var server: HttpServer? = null
    lateinit var base: String
        private set

    private class Route(val method: String, val regex: Regex, val handle: (Req) -> Any?)
    private val routes = arrayListOf<Route>()

    /** Adds an endpoint; "{x}" in the template matches one path piece, hyphen-joined ones included. */
    fun on(method: String, template: String, handle: (Req) -> Any?) {
        val pattern = template.split(Regex("\\{[^}]+}"))
            .joinToString("([^/]*?)") { Regex.escape(it) }
        routes.add(Route(method, Regex("^$pattern$"), handle))
    }

    /** Starts the server on a free 127.0.0.1 port once and returns its base URL, ending in "/". */
    @Synchronized
    fun start(): String {
        if (server != null) return base
        Store.load()
        RouteApi.register()
        OrderApi.register()
        UserApi.register()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        s.createContext("/api/") { ex -> serve(ex) }
        s.start()
        server = s
        base = "http://127.0.0.1:${s.address.port}/api/"
        log("listening at $base")
        return base
    }

    /** What the stand-in logged, in order: requests, orders, and the codes it mails. */
    val journal: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    fun log(message: String) {
        journal.add(message)
        println("[backend] $message")
    }

    private fun serve(ex: HttpExchange) {
        val resp = try {
            answer(ex)
        } catch (e: ApiError) {
            json(e.status, mapOf("error" to e.message, "success" to false))
        } catch (e: Exception) {
            e.printStackTrace()
            json(500, mapOf("error" to (e.message ?: e.toString()), "success" to false))
        }
        ex.responseHeaders.add("Content-Type", resp.type)
        resp.location?.let { ex.responseHeaders.add("Location", it) }
        ex.sendResponseHeaders(resp.status, if (resp.bytes.isEmpty()) -1 else resp.bytes.size.toLong())
        if (resp.bytes.isNotEmpty()) ex.responseBody.use { it.write(resp.bytes) }
        ex.close()
    }

    private fun answer(ex: HttpExchange): Resp {
        val path = ex.requestURI.rawPath.removePrefix("/api/")
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val kv = it.split("=", limit = 2)
            decode(kv[0]) to decode(kv.getOrElse(1) { "" })
        }
        val body = ex.requestBody.readBytes()
        for (route in routes) {
            if (route.method != ex.requestMethod) continue
            val m = route.regex.find(path) ?: continue
            val req = Req(
                m.groupValues.drop(1).map { decode(it) }, query,
                ex.requestHeaders.getFirst("key-client") ?: query["key-client"] ?: "",
                ex.requestHeaders.getFirst("key-user") ?: query["key-user"] ?: "",
                body
            )
            log("${ex.requestMethod} $path")
            return when (val out = route.handle(req)) {
                is Resp -> out
                else -> json(200, out)
            }
        }
        log("no endpoint for ${ex.requestMethod} $path")
        return json(404, mapOf("error" to "not found: $path"))
    }

    private fun decode(s: String) = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

    fun json(status: Int, value: Any?) =
        Resp(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray())

    fun html(body: String, title: String = "") = Resp(
        200, "text/html; charset=utf-8",
        ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" " +
            "content=\"width=device-width\"><title>$title</title></head><body>$body</body></html>").toByteArray()
    )

    fun redirect(to: String) = Resp(302, "text/plain", ByteArray(0), to)
}
