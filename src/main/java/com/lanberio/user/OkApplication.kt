/*
 * Keeps one socket connection for the app and spreads what arrives on it to the UI. On connect a
 * PING with the stored userId and token is sent. Each code-200 "OK" reply schedules the next PING
 * 5 seconds later, so the heartbeat runs as a chain of single delayed sends. Other code-200
 * methods are sent to the registered OrderStateChangeListeners on the main thread, or log the user
 * out. Activities are tracked from creation to destruction, so the newest one can host the offline
 * dialog and all of them can be closed on exit.
 */
package com.lanberio.user

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.core.os.bundleOf
import cn.sinata.rxnetty.NettyClient
import cn.sinata.rxnetty.OnConnectListener
import cn.sinata.rxnetty.OnMessageListener
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.application.BaseApplication
import cn.sinata.xldutils.utils.SPUtils
import com.google.gson.Gson
import com.lanberio.user.dialog.TipDialog
import com.lanberio.user.interfaces.OrderStateChangeListener
import com.lanberio.user.network.Apis
import com.lanberio.user.network.entity.TrippingInfo
import com.lanberio.user.ui.MainActivity
import com.lanberio.user.ui.login.LoginActivity
import com.sinata.download.DownloadLibrary
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.startActivity
import org.json.JSONObject

/**
 * Registers itself for activity lifecycle callbacks in onCreate, so the activities list below
 * follows every activity the process creates.
 */
class OkApplication : BaseApplication(), Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Set back to 0 on every incoming socket message, whatever its content.
         */
        var intervalCount = 0
        var lat = 0.0
        var lon = 0.0
        var cityName = ""
        var cityCode = ""
        var address = ""
        var chooseCityCode = ""
        var chooseCityName = "未选择"
        var emergency = ""
        var phone = ""
        var phoneService = ""
        var chooseCityId = 0
    }

    /**
     * Kept in creation order, so the last element is the most recently created activity that is
     * still alive.
     */
    private val activities = mutableListOf<Activity>()

    /**
     * Holds the one pending delayed PING; it is only assigned after the first "OK" reply, which is
     * why the isInitialized check guards it.
     */
    private lateinit var heartSubscribe: Disposable
    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)
        DownloadLibrary.init(this,
                R.mipmap.ic_launcher,
                null,
                packageName)
        // Sets up the socket and its listeners before the crash and analytics SDKs are
        // initialised.
        initNetty()
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true)
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "", UMConfigure.DEVICE_TYPE_PHONE, "")
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
    }


    private fun initNetty() {
        NettyClient.getInstance()
            .init(this, Apis.SOCKET_SERVER, Apis.SOCKET_PORT, true)

        NettyClient.getInstance().addOnMessageListener(object : OnMessageListener {
            override fun onMessageReceived(s: String) {
                // Any message counts, even one that fails to parse below.
                intervalCount = 0
                try {
                    val obj = JSONObject(s)
                    val method = obj.optString("method")
                    val code = obj.optString("code")
                    // The code is compared as text, so both a JSON number 200 and the string "200"
                    // match; other codes are dropped silently.
                    if ("200" == code && method != null) {
                        when (method) {
                            "OK" -> {
                                // heartbeat answered: schedule the next ping
                                if (::heartSubscribe.isInitialized && !heartSubscribe.isDisposed) {
                                    heartSubscribe.dispose()
                                }
                                // Disposing the old subscription first keeps at most one scheduled
                                // PING, even if several "OK" replies arrive close together; the
                                // delay runs off the main thread, so sendHeart is called from a
                                // background thread.
                                heartSubscribe = Flowable.just("")
                                    .delay(5000L, TimeUnit.MILLISECONDS)
                                    .subscribe {
                                        sendHeart()
                                    }
                            }

                            "ORDER_STATUS" -> {
                                val data = obj.optJSONObject("data")
                                data?.let {
                                    listeners.forEach { l ->
                                        runOnUiThread {
                                            // state 1 with auditState 2 is reported as state 15
                                            val state = if (it.optInt("state") == 1 && it.optInt("auditState") == 2) 15 else it.optInt("state")
                                            // For example state 1 with auditState 0 stays 1, and
                                            // state 4 is passed on as 4 whatever auditState holds.
                                            l.onStateChanged(it.optInt("orderId"), state)
                                        }
                                    }
                                }
                            }
                            "DRIVER_POSITION" -> {
                                val data = obj.optJSONObject("data")
                                data?.let {
                                    // Parsed once and the same TrippingInfo object goes to every
                                    // listener.
                                    val info = Gson().fromJson(it.toString(), TrippingInfo::class.java)
                                    listeners.forEach { l ->
                                        runOnUiThread {
                                            l.onTrippingChanged(info)
                                        }
                                    }
                                }

                            }

                            "OFFLINE" -> runOnUiThread {
                                try {
                                    // Throws if no activity is alive, and the cast below throws if
                                    // the newest one is not a BaseActivity; both are caught, so
                                    // the user then sees no dialog.
                                    val activity = activities[activities.lastIndex]
                                    // The stored login is cleared before the dialog shows, so it
                                    // is gone even if the user never dismisses it.
                                    SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                    val dialog = TipDialog()
                                    dialog.arguments = bundleOf("msg" to "您的账号已在其他地方登陆，请重新登陆", "isAlert" to true)
                                    dialog.setDismissCallback(object : TipDialog.OnDismiss {
                                        override fun onDismiss() {
                                            // Runs after the dialog closes: MainActivity instances
                                            // are reset and every other tracked activity is
                                            // finished, then the login screen is started from the
                                            // activity that showed the dialog.
                                            exit()
                                            activity.startActivity<LoginActivity>()
                                        }
                                    })
                                    dialog.show((activity as BaseActivity).supportFragmentManager, "logout")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            "REASSIGN" -> {
                                val data = obj.optJSONObject("data")
                                data?.let {
                                    listeners.forEach { l ->
                                        runOnUiThread {
                                            // A reassigned order always reaches listeners as state
                                            // 15, whatever the payload's own state fields hold.
                                            l.onStateChanged(it.optInt("orderId"), 15)
                                        }
                                    }
                                }
                            }

                            "FERRY" -> {
                                val data = obj.optJSONObject("data")
                                data?.let {
                                    listeners.forEach { l ->
                                        runOnUiThread {
                                            // A missing orderId or orderType reaches the listener
                                            // as 0, because optInt falls back to 0.
                                            l.onShuttleConfirm(it.optInt("orderId"), it.optInt("orderType"))
                                        }
                                    }
                                }
                            }

                            else -> {

                            }
                        }

                    }
                } catch (e: Exception) {
                    // Malformed JSON or a failing listener ends handling of this message only; the
                    // connection and later messages are unaffected.
                    e.printStackTrace()
                }

            }
        })
        // Each connect, including any reconnect the client makes, starts a new heartbeat chain
        // with an immediate PING.
        NettyClient.getInstance().setOnConnectListener(object : OnConnectListener {
            override fun onConnected() {
                sendHeart()
            }

        })
    }

    fun sendHeart() {
        val id = SPUtils.instance().getInt("userId")
        val token = SPUtils.instance().getString("token")
        // Built by string templates, so the token is inserted into the JSON without escaping.
        val heart = "{\"data\":{\"userId\":$id,\"token\":\"$token\",\"type\":1}," +
                "\"method\":\"PING\",\"code\":200,\"msg\":\"SUCCESS\"}"
        // Nothing is sent while the stored userId reads -1, and then the chain stops, because no
        // "OK" reply comes back to schedule the next PING.
        if (id != -1)
            NettyClient.getInstance().sendMessage(heart)
    }

    /**
     * Copy-on-write, so listeners can be added or removed while a message is being sent out; each
     * send works on a snapshot of the list.
     */
    private val listeners = CopyOnWriteArrayList<OrderStateChangeListener>()


    fun addTripStateListener(changedListener: OrderStateChangeListener) {
        listeners.add(changedListener)
    }

    fun removeTripStateListener(changedListener: OrderStateChangeListener) {
        listeners.remove(changedListener)
    }

    /**
     * MainActivity is reset rather than finished, so it can stay as the base screen under the
     * login screen.
     */
    fun exit() {
        activities.forEach {
            if (it is MainActivity)
                it.resetLogin()
            else it.finish()
        }
    }

    /**
     * Gives the name of the preferences file that SPUtils reads the token and userId from.
     */
    override fun getSPName(): String {
        return "OkSp"
    }


    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * Paired with onActivityCreated so that destroyed activities drop out of the list.
     */
    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

}
