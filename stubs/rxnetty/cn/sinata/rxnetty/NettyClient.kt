// Replacement for the socket client: one TCP connection on a background thread, one UTF-8 frame a line
// ('\n' terminated). Lines received are handed to the message listeners on the main thread; with reconnect
// true a failed or closed connection is retried every few seconds. init starts a fresh session: it drops the
// previous connection and listeners.
package cn.sinata.rxnetty

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class NettyClient private constructor() {
    private val messageListeners = CopyOnWriteArrayList<OnMessageListener>()
    @Volatile private var connectListener: OnConnectListener? = null
    @Volatile private var socket: Socket? = null
    @Volatile private var session = 0
    private val writer = Executors.newSingleThreadExecutor { Thread(it, "NettyClient-writer").apply { isDaemon = true } }
    private lateinit var mainHandler: Handler

    @Synchronized
    fun init(context: Context, host: String, port: Int, reconnect: Boolean) {
        val current = ++session
        closeSocket()
        messageListeners.clear()
        connectListener = null
        mainHandler = Handler(Looper.getMainLooper())
        Thread({ run(current, host, port, reconnect) }, "NettyClient").apply { isDaemon = true }.start()
    }

    private fun run(current: Int, host: String, port: Int, reconnect: Boolean) {
        while (current == session) {
            val s = Socket()
            try {
                s.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
                if (current != session) return s.close()
                socket = s
                mainHandler.post { if (current == session) connectListener?.onConnected() }
                val reader = BufferedReader(InputStreamReader(s.getInputStream(), Charsets.UTF_8))
                while (true) {
                    val line = reader.readLine() ?: break
                    mainHandler.post { if (current == session) messageListeners.forEach { it.onMessageReceived(line) } }
                }
            } catch (e: IOException) {
                Log.w(TAG, "connection to $host:$port: $e")
            }
            if (socket == s) socket = null
            try { s.close() } catch (ignored: IOException) {}
            if (!reconnect) return
            try { Thread.sleep(RETRY_MS) } catch (e: InterruptedException) { return }
        }
    }

    private fun closeSocket() {
        val s = socket ?: return
        socket = null
        try { s.close() } catch (ignored: IOException) {}
    }

    fun setOnConnectListener(listener: OnConnectListener) {
        connectListener = listener
    }

    fun addOnMessageListener(listener: OnMessageListener) {
        messageListeners.add(listener)
    }

    /** Writes one line; dropped when not connected. */
    fun sendMessage(message: String) {
        writer.execute {
            val s = socket ?: return@execute
            try {
                s.getOutputStream().apply {
                    write((message + "\n").toByteArray(Charsets.UTF_8))
                    flush()
                }
            } catch (e: IOException) {
                Log.w(TAG, "send failed: $e")
                try { s.close() } catch (ignored: IOException) {}
            }
        }
    }

    companion object {
        private const val TAG = "NettyClient"
        private const val CONNECT_TIMEOUT_MS = 5000
        private const val RETRY_MS = 3000L
        private val instance = NettyClient()

        fun getInstance() = instance
    }
}
