// Replacement for the app's backend (a server that can't be had): one process on 127.0.0.1 with the HTTP form
// endpoints of Api.kt ({"code","msg","data"} answers; 600 for a missing/unknown token on api/ paths; the "sign"
// recomputed like network/SignUtil) and the line-based JSON socket of OkApplication (PING -> OK; ORDER_STATUS,
// DRIVER_POSITION, OFFLINE, REASSIGN, FERRY pushed to the user). Dispatch and driving are other machines: the
// control calls POST /stub/order/state, /stub/driver/position and /stub/user/offline stand for them.
package com.lanberio.stub.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.concurrent.thread

object StubServer {
    data class Ports(val http: Int, val socket: Int)

    /** Billing stand-in: pay ways 1 (WeChat) and 2 (Alipay) answer paid only when a test sets this. */
    @JvmStatic
    @Volatile
    var billingPaid = false

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val host = InetAddress.getByName("127.0.0.1")
    private var http: HttpServer? = null
    private var executor: ExecutorService? = null
    private var socketServer: ServerSocket? = null
    private val conns = CopyOnWriteArrayList<Conn>()
    private lateinit var store: Store
    private lateinit var api: Api
    /** Test hook (stub/answer): the code the next call of a path answers instead of its route, 200 with no data. */
    private val nextAnswers = ConcurrentHashMap<String, Int>()
    /** The folder of the seed, whose pictures (the ads' imgUrl) are served as they are. */
    private var pictures = File(".")

    private class Conn(val socket: Socket) {
        private val out = socket.getOutputStream().bufferedWriter(Charsets.UTF_8)
        @Volatile var userId = -1

        fun send(line: String) = synchronized(this) {
            try {
                out.write(line)
                out.write("\n")
                out.flush()
            } catch (e: Exception) {
            }
        }
    }

    /** Starts on the given ports (0 = any free one) with a store freshly seeded; answers the bound ports. */
    @JvmStatic
    @Synchronized
    fun start(httpPort: Int = 0, socketPort: Int = 0): Ports {
        stop()
        val seedFile = File(System.getProperty("lanberio.seed") ?: "stubs/server/seed.json")
        store = Store(gson.fromJson(seedFile.readText(Charsets.UTF_8), Seed::class.java))
        api = Api(store, ::push)
        pictures = seedFile.absoluteFile.parentFile
        val ex = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
        executor = ex
        http = HttpServer.create(InetSocketAddress(host, httpPort), 0).apply {
            createContext("/") { handle(it) }
            executor = ex
            start()
        }
        api.base = "http://${host.hostAddress}:${http!!.address.port}/"
        val ss = ServerSocket(socketPort, 50, host)
        socketServer = ss
        thread(isDaemon = true, name = "stub-socket") {
            while (!ss.isClosed) {
                val s = try { ss.accept() } catch (e: Exception) { break }
                val c = Conn(s)
                conns += c
                thread(isDaemon = true, name = "stub-conn") { read(c) }
            }
        }
        return Ports(http!!.address.port, ss.localPort)
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        http?.stop(0)
        http = null
        executor?.shutdownNow()
        executor = null
        socketServer?.close()
        socketServer = null
        conns.forEach { it.socket.close() }
        conns.clear()
    }

    // ---- socket ----

    private fun frame(method: String, data: Any) =
        gson.toJson(JsonObject().apply {
            addProperty("method", method)
            addProperty("code", 200)
            addProperty("msg", "SUCCESS")
            add("data", gson.toJsonTree(data))
        })

    private fun read(c: Conn) {
        try {
            c.socket.getInputStream().bufferedReader(Charsets.UTF_8).forEachLine { line ->
                val obj = try { JsonParser.parseString(line).asJsonObject } catch (e: Exception) { null }
                if (obj?.get("method")?.asString == "PING") {
                    val data = obj.getAsJsonObject("data")
                    val userId = data?.get("userId")?.asInt ?: -1
                    val token = data?.get("token")?.asString ?: ""
                    synchronized(this) {
                        // the connection belongs to the user whose current token it shows
                        c.userId = if (store.tokens[token]?.id == userId) userId else -1
                    }
                    c.send(frame("OK", JsonObject()))
                }
            }
        } catch (e: Exception) {
        } finally {
            conns.remove(c)
            try { c.socket.close() } catch (e: Exception) {}
        }
    }

    /** Sends a frame to every connection of the user; answers how many got it. */
    private fun push(userId: Int, method: String, data: Any): Int {
        val line = frame(method, data)
        return conns.filter { it.userId == userId }.onEach {
            it.send(line)
            // a session told it is logged out gets no more pushes
            if (method == "OFFLINE") it.userId = -1
        }.size
    }

    // ---- HTTP ----

    private fun parseForm(s: String?): Map<String, String> =
        (s ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore("=")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

    /** network/SignUtil: MD5 (lower-case hex) of "k=v&k=v" over the entries but "sign", sorted by key. */
    private fun sign(p: Map<String, String>): String {
        val text = p.filterKeys { it != "sign" }.entries.sortedBy { it.key }.joinToString("&") { "${it.key}=${it.value}" }
        return MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }

    private fun handle(ex: HttpExchange) {
        val picture = File(pictures, ex.requestURI.path.removePrefix("/"))
        if (ex.requestURI.path.endsWith(".png") && picture.isFile) {
            ex.responseHeaders.set("Content-Type", "image/png")
            ex.sendResponseHeaders(200, picture.length())
            ex.responseBody.use { it.write(picture.readBytes()) }
            return
        }
        var status = 200
        val answer = JsonObject()
        try {
            val path = ex.requestURI.path.removePrefix("/")
            val p = parseForm(ex.requestURI.rawQuery) + parseForm(ex.requestBody.readBytes().toString(Charsets.UTF_8))
            val data: Any? = synchronized(this) {
                if (path.startsWith("stub/")) control(path, Req(p, null))
                else {
                    val route = api.routes[path] ?: throw ApiError(404, "接口不存在: $path").also { status = 404 }
                    val user = (ex.requestHeaders.getFirst("token") ?: p["token"])?.let { store.tokens[it] }
                    if (path.startsWith("api/") && user == null) throw ApiError(600, "登录已失效，请重新登录")
                    if (p.containsKey("sign") && p["sign"] != sign(p)) throw ApiError(500, "签名错误")
                    when (val code = nextAnswers.remove(path)) {
                        null -> route(Req(p, user))
                        200 -> null
                        else -> throw ApiError(code, "服务器繁忙")
                    }
                }
            }
            answer.addProperty("code", 200)
            answer.addProperty("msg", "SUCCESS")
            answer.add("data", gson.toJsonTree(data))
        } catch (e: ApiError) {
            answer.addProperty("code", e.code)
            answer.addProperty("msg", e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            answer.addProperty("code", 500)
            answer.addProperty("msg", e.toString())
        }
        val bytes = gson.toJson(answer).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** The calls that stand for dispatch and the drivers' devices. */
    private fun control(path: String, r: Req): Any? = when (path) {
        // orderId, state[, orderType, auditState]: moves an order along and tells its user
        "stub/order/state" -> {
            val o = store.orders[r.i("orderId")] ?: throw ApiError(500, "订单不存在")
            val state = r.i("state")
            if (o.orderType == 6) {
                if (state == 2 && o.driverId == 0) store.assignDriver(o)
            } else when (state) {
                in 2..6 -> if (o.driverId == 0) store.assignDriver(o)
                7 -> if (o.orderType < 3) store.finishRide(o)
                10 -> o.cancelUserType = 3
                11 -> store.setDriver(o, null)
            }
            r.opt("auditState")?.toIntOrNull()?.let { o.auditState = it }
            o.state = state
            if (state == 5 && o.track.isEmpty()) o.track += Point(o.startLat, o.startLon)
            if (state == 11) push(o.userId, "REASSIGN", api.status(o))
            else push(o.userId, "ORDER_STATUS", api.status(o))
            if (o.orderType == 3 && state == 2) push(o.userId, "FERRY", mapOf("orderId" to o.orderId, "orderType" to o.orderType))
            o
        }
        // orderId, lat, lon: the order's driver is at (lat, lon)
        "stub/driver/position" -> {
            val o = store.orders[r.i("orderId")] ?: throw ApiError(500, "订单不存在")
            val d = store.seed.drivers.firstOrNull { it.id == o.driverId } ?: throw ApiError(500, "订单未派司机")
            d.lat = r.d("lat")
            d.lon = r.d("lon")
            if (o.state == 5) o.track += Point(d.lat, d.lon)
            mapOf("sent" to push(o.userId, "DRIVER_POSITION", mapOf("orderId" to o.orderId, "lat" to d.lat, "lon" to d.lon)))
        }
        // userId or phone: the account was logged in elsewhere; its token stops working
        "stub/user/offline" -> {
            val u = store.users.values.firstOrNull { it.id == r.opt("userId")?.toIntOrNull() || it.phone == r.opt("phone") }
                ?: throw ApiError(500, "用户不存在")
            u.token?.let { store.tokens.remove(it) }
            u.token = null
            mapOf("sent" to push(u.id, "OFFLINE", mapOf("userId" to u.id)))
        }
        // phone: the last SMS code sent to it (the log line's value, for tests)
        "stub/sms/code" -> store.sentCodes[r.opt("phone")] ?: throw ApiError(500, "未发送验证码")
        // path, code: the next call of path answers code (200: with no data), for the failure branches (tests only)
        "stub/answer" -> { nextAnswers[r.s("path")] = r.i("code"); true }
        // paid: the billing stand-in's answer for WeChat Pay and Alipay (tests only)
        "stub/billing" -> { billingPaid = r.opt("paid") == "true"; billingPaid }
        else -> throw ApiError(404, "接口不存在: $path")
    }

    /** Starts on ports from the arguments or -Dlanberio.stub.httpPort / -Dlanberio.stub.socketPort (8080 / 8888) and blocks. */
    @JvmStatic
    fun main(args: Array<String>) {
        val ports = start(
            args.getOrNull(0)?.toInt() ?: System.getProperty("lanberio.stub.httpPort")?.toInt() ?: 8080,
            args.getOrNull(1)?.toInt() ?: System.getProperty("lanberio.stub.socketPort")?.toInt() ?: 8888
        )
        println("StubServer: http://127.0.0.1:${ports.http}/ socket 127.0.0.1:${ports.socket}")
        Runtime.getRuntime().addShutdownHook(Thread { stop() })
        CountDownLatch(1).await()
    }
}
