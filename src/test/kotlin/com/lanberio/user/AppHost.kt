/*
 * Shared test host. AppTest starts the backend once per class run and sets the device state before
 * every test, while AppHost's functions log in, drive the main looper, follow activity starts,
 * read visible texts and save screenshots. The backend's address is passed through system
 * properties, which is also how backend() knows it already ran in this JVM. Most helpers poll:
 * settle() idles Robolectric's main looper in 100 ms steps until a condition holds, and next() and
 * the tests build on it.
 */
package com.lanberio.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.sinata.xldutils.utils.SPUtils
import com.google.gson.JsonParser
import com.lanberio.stub.server.StubServer
import com.lanberio.user.network.HttpManager
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** Base of the app's tests: the backend replacement runs before the app is created, the device has its fix. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = AppHost.backend()
    }

    @Before
    fun device() = AppHost.device()
}

/** The host's part: backend replacement, device fix and permission, driving the main looper, screens to PNG. */
object AppHost {
    /** Starts the backend replacement once per JVM and points the app's settings at it. */
    fun backend() {
        // The property set below also serves as a once-per-JVM guard, so later test classes reuse
        // the running server.
        if (System.getProperty("lanberio.baseUrl") != null) return
        val ports = StubServer.start()
        System.setProperty("lanberio.baseUrl", "http://127.0.0.1:${ports.http}/")
        System.setProperty("lanberio.socketHost", "127.0.0.1")
        System.setProperty("lanberio.socketPort", ports.socket.toString())
    }

    /** A control call to the backend replacement (dispatch, driving, test hooks); answers the body. */
    fun control(path: String, vararg form: Pair<String, Any>): String {
        // Sends a form-encoded POST: each value is URL-encoded from its toString() and the pairs
        // are joined as key=value&key=value.
        val c = URL(System.getProperty("lanberio.baseUrl") + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { o ->
            o.write(form.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }.toByteArray())
        }
        // Reads the whole body; an error status makes inputStream throw, which fails the calling
        // test.
        return c.inputStream.bufferedReader().readText()
    }

    /** Logs [phone] in through the app's own HttpManager with the SMS code the backend sent, stored as LoginActivity does. */
    fun login(phone: String = "13800138000"): Int {
        // Requests a code first, so the backend has one to return for this phone.
        HttpManager.sendSms(phone, 1).blockingFirst()
        val data = HttpManager.codeLogin(phone, control("stub/sms/code", "phone" to phone).let {
            JsonParser.parseString(it).asJsonObject["data"].asString
        }).blockingFirst().data!!
        // Writes the session keys the app reads (appid, token, userId), together with the flags
        // noPhone, isAgree and first_launch.
        SPUtils.instance().put("appid", data["appid"].asString).put("token", data["token"].asString)
            .put("userId", data["id"].asInt).put("noPhone", false).put("isAgree", true).put("first_launch", false).apply()
        OkApplication.phone = phone
        return data["id"].asInt
    }

    /** Grants the location permission and sets the device's fix (Chengdu, Tianfu Square by default). */
    fun device(lat: Double = 30.65742, lon: Double = 104.06584) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; time = System.currentTimeMillis()
        })
    }

    /** Runs the main looper (advancing its clock) until [done] holds or [ms] real milliseconds pass. */
    fun settle(ms: Long = 5000, done: () -> Boolean = { false }): Boolean {
        // The limit is wall-clock time, not looper time. Each round advances the looper clock by
        // 100 ms and then sleeps 20 ms of real time, so background threads can post back.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(20)
        }
        // When ms is 0 or less the loop never runs, and this is the only check.
        return done()
    }

    /** Starts the screen that [from] asked for last, as the system would; null when it asked for none. */
    fun follow(from: Activity): Activity? {
        // Reading nextStartedActivity removes the recorded start, so each started intent is
        // followed only once.
        val intent: Intent = shadowOf(from).nextStartedActivity ?: return null
        // Requires an explicit component. The class is loaded by name and built with setup(), so
        // create, start and resume all run.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Waits until [from] starts another screen and starts it. */
    fun next(from: Activity, ms: Long = 8000): Activity {
        var started: Activity? = null
        // Polls follow() until a start appears; on failure the error names the screen and the
        // latest toast.
        settle(ms) { started = follow(from); started != null }
        return started ?: error("${from.javaClass.simpleName} started no screen; toast: ${ShadowToast.getTextOfLatestToast()}")
    }

    /**
     * Finds a dialog by the tag it was shown with; returns null when none is attached.
     */
    fun dialog(activity: FragmentActivity, tag: String): DialogFragment? =
        activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** The texts a person sees in [view]. */
    fun texts(view: View): List<String> = when {
        // Only each view's own visibility is tested, so a hidden parent drops its whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Draws [view] into target/screens/[name].png and prints its visible texts. */
    fun snap(view: View, name: String): List<String> {
        val dm = view.resources.displayMetrics
        // Measures exactly at the screen size from the display metrics: 720x1280 px under the
        // xhdpi 360x640 dp config.
        view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, dm.widthPixels, dm.heightPixels)
        val bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
        // a frame before the picture: a fading drawable (Fresco's pictures) starts its fade at its first draw
        view.draw(Canvas(bmp))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Clears the first frame, so only the second draw is saved.
        bmp.eraseColor(0)
        view.draw(Canvas(bmp))
        val dir = File("target/screens").apply { mkdirs() }
        // The path is relative, so the file lands under the test run's working directory.
        FileOutputStream(File(dir, "$name.png")).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val t = texts(view)
        println("screen $name: ${t.joinToString(" | ")}")
        return t
    }
}
