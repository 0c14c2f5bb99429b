/*
 * Runs the app's launch sequence. Unless the stored isAgree flag is already true, it loads two
 * agreement texts and shows them in UserRuleDialog. It then checks for a newer mandatory version,
 * asks for fine-location permission, takes one location fix, asks the server whether that city is
 * open and which business modules it offers, and finally opens GuideActivity or MainActivity after
 * a short delay. Each step starts the next one from its success or error callback, so the order
 * comes from nesting, and results are shared through the func list, the privacy and user strings
 * and static fields on OkApplication. Every error handler treats code 600 the same way: it shows
 * an expired-login message, removes token, userId and noPhone from SPUtils and calls gotoLogin.
 */
package com.lanberio.user.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Window
import android.view.WindowManager
import androidx.core.os.bundleOf
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.optString
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.gson.JsonObject
import com.lanberio.user.OkApplication
import com.lanberio.user.R
import com.lanberio.user.dialog.TipDialog
import com.lanberio.user.dialog.UserRuleDialog
import com.lanberio.user.network.HttpManager
import com.lanberio.user.network.entity.Function
import com.lanberio.user.network.entity.VersionData
import com.tbruyelle.rxpermissions2.RxPermissions
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    /**
     * Created on first use; initLocationOption configures it, requestLocation starts it, and
     * onDestroy releases it.
     */
    private val aMapLocationClient by lazy { AMapLocationClient(this) }

    /**
     * Business modules for the located city. It is filled only after queryBusiness succeeds and is
     * passed unchanged to the next screen by startMain, so every fallback path sends an empty
     * list.
     */
    val func = arrayListOf<Function>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title feature and full-screen flags are set before super.onCreate and
        // setContentView, because window features must be requested before any content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Every path of the launch sequence starts from here.
        getAgreement()
    }

    /**
     * Agreement texts from getH5(1) and getH5(2). Each stays empty until its request succeeds, and
     * showPrivacyAgreement waits for both.
     */
    var privacy = ""
    var user = ""
    private fun getAgreement() {
        // Once isAgree is stored as true, the agreement step is skipped and the version check
        // starts at once. Otherwise the two texts are requested in parallel, and whichever
        // response arrives second is the one that opens the dialog.
        if (SPUtils.instance().getBoolean("isAgree", false)) queryNewVersion()
        else {
            HttpManager.getH5(1).defaultScheduler().subscribe(object :
                ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    privacy = data?.optString("content") ?: ""
                    showPrivacyAgreement()
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    // Code 600 clears the stored login keys and goes to login. Any other error
                    // shows its message and ends the launch by finishing the activity.
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance()
                            .remove("token")
                            .remove("userId")
                            .remove("noPhone")
                            .apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                        finish()
                    }
                    dismissDialog()
                }
            })

            // Handled like the privacy request above, but the content goes into user instead.
            HttpManager.getH5(2).defaultScheduler().subscribe(object :
                ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    user = data?.optString("content") ?: ""
                    showPrivacyAgreement()
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance()
                            .remove("token")
                            .remove("userId")
                            .remove("noPhone")
                            .apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                        finish()
                    }
                    dismissDialog()
                }
            })
        }
    }


    /**
     * Called from both agreement callbacks. The empty check makes the first arrival return early,
     * so the dialog opens once, when both texts are present.
     */
    fun showPrivacyAgreement() {
        // 两份协议都加载完成后才显示
        if (privacy.isEmpty() || user.isEmpty()) return
        UserRuleDialog().apply {

            arguments = bundleOf(
                "privacy" to privacy,
                "user" to user
            )
            // The dismiss callback reads isAgree again. If it is still false the splash finishes;
            // otherwise the launch moves on to the version check.
            setDismissCallback(object : UserRuleDialog.OnDismiss {
                override fun onDismiss() {

                    if (!SPUtils.instance().getBoolean("isAgree", false))
                        finish()
                    else queryNewVersion()
                }
            })
        }.show(supportFragmentManager, "rule")
    }

    private fun queryNewVersion() {
        HttpManager.queryNewData().defaultScheduler().subscribe(object :
            ResultDataSubscriber<Any>(this) {

            override fun onSuccess(msg: String?, data: Any?) {
                // The subscriber is typed Any, so the payload is cast to VersionData here.
                val data = data as VersionData?
                if (data != null) {

                    // The versions are compared as strings, character by character:
                    // "1.4.0".compareTo("1.3.3") is positive because '4' follows '3' at the third
                    // character. Only a later version that is also flagged mandatory == "1" shows
                    // the update prompt; any other result goes on to requestLocation.
                    if (data.version.compareTo("1.3.3") > 0 && data.mandatory == "1") {
                        TipDialog().apply {
                            arguments = bundleOf("msg" to "当前版本已过期，请立即更新", "ok" to "去更新", "isAlert" to true)
                            setCallback(object : TipDialog.OnClickCallback {
                                override fun onOk() {
                                    // OK opens the update url with ACTION_VIEW, and the system
                                    // picks the app that handles it.
                                    this@SplashActivity.startActivity(Intent().apply {
                                        action = Intent.ACTION_VIEW
                                        this.data = Uri.parse(data.url)
                                    })
                                }

                                override fun onCancel() {

                                }
                            })
                            // Dismissing the prompt finishes the splash, so this path never goes
                            // on to the location step.
                            setDismissCallback(object : TipDialog.OnDismiss {
                                override fun onDismiss() {
                                    finish()
                                }
                            })
                        }.show(supportFragmentManager, "update")
                    } else {

                        requestLocation()
                    }
                }
                dismissDialog()
            }

            // No automatic toast for this request, since a failed version check does not stop the
            // launch.
            override fun isShowToast() = false

            // Apart from code 600, an error here does not stop the launch. The message goes to the
            // base handler, and location is requested as if no update were needed.
            override fun onError(code: Int, msg: String) {
                if (code == 600) {
                    super.onError(code, "您的身份已过期，请重新登录")
                    SPUtils.instance()
                        .remove("token")
                        .remove("userId")
                        .remove("noPhone")
                        .apply()
                    gotoLogin()
                } else {
                    super.onError(code, msg)
                    requestLocation()
                }
                dismissDialog()
            }
        })
    }

    /**
     * Asks for fine location at runtime. If permission is denied, locating is skipped and the next
     * screen opens with isOpen false.
     */
    fun requestLocation() {
        val dis = RxPermissions(this)
            .request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe {
                if (it) {
                    initLocationOption()
                    aMapLocationClient.startLocation()
                } else {
                    myToast("没有定位权限")
                    startMain(false)
                }
            }

        // The permission subscription's Disposable is passed to onBindHelper from BaseActivity.
        onBindHelper(dis)
    }

    /**
     * Configures a single high-accuracy fix that rejects mock locations, and installs the listener
     * that drives the rest of the launch. It must run before startLocation, as requestLocation
     * does.
     */
    private fun initLocationOption() {

        val locationOption = AMapLocationClientOption().apply {
            //设置定位模式为高精度
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //不允许模拟位置
            isMockEnable = false
            //单次定位
            isOnceLocation = true
        }
        aMapLocationClient.setLocationOption(locationOption)
        aMapLocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation) {
                // errorCode 0 marks a successful fix. The location is stored on OkApplication
                // before the open-city check, so those fields are set even when the city turns out
                // not to be open.
                if (location.errorCode == 0) {

                    OkApplication.cityCode = location.adCode
                    OkApplication.cityName = location.city
                    OkApplication.lat = location.latitude
                    OkApplication.lon = location.longitude

                    HttpManager.isOpenCity(location.adCode).defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<JsonObject>(this@SplashActivity) {
                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                if (data != null) {
                                    // A non-zero id marks the city as open: the located city
                                    // becomes the chosen city, its id is kept, and the business
                                    // modules for its city, province and district are fetched. An
                                    // id of 0, or a null payload, opens the next screen with
                                    // isOpen false.
                                    if (data.optInt("id") != 0) {

                                        OkApplication.chooseCityName = location.city

                                        OkApplication.chooseCityCode = location.adCode

                                        OkApplication.chooseCityId = data.optInt("id")
                                        HttpManager.queryBusiness(
                                            location.city,
                                            location.province,
                                            location.district
                                        ).defaultScheduler()
                                            .subscribe(object : ResultDataSubscriber<ArrayList<Function>>(this@SplashActivity) {
                                                override fun onSuccess(msg: String?, data: ArrayList<Function>?) {
                                                    Log.e(
                                                        "OKLog", "当前城市业务模块" +
                                                                "${
                                                                    data?.joinToString(",")
                                                                    {
                                                                        it.name
                                                                    }
                                                                }"
                                                    )
                                                    // A null list adds nothing, so func can still be
                                                    // empty while isOpen is true.
                                                    func.addAll(data ?: arrayListOf())
                                                    startMain(true)
                                                    dismissDialog()

                                                }

                                                override fun isShowToast() = true

                                                // Failures other than 600 still open the next
                                                // screen, with isOpen false.
                                                override fun onError(code: Int, msg: String) {
                                                    if (code == 600) {
                                                        super.onError(code, "您的身份已过期，请重新登录")
                                                        SPUtils.instance()
                                                            .remove("token")
                                                            .remove("userId")
                                                            .remove("noPhone")
                                                            .apply()
                                                        gotoLogin()
                                                    } else {
                                                        super.onError(code, msg)
                                                        startMain(false)
                                                    }
                                                    dismissDialog()
                                                }
                                            })


                                    } else {

                                        myToast("当前城市未开通")
                                        startMain(false)
                                    }
                                } else startMain(false)
                                dismissDialog()

                            }

                            override fun isShowToast() = true

                            override fun onError(code: Int, msg: String) {
                                if (code == 600) {
                                    super.onError(code, "您的身份已过期，请重新登录")
                                    SPUtils.instance()
                                        .remove("token")
                                        .remove("userId")
                                        .remove("noPhone")
                                        .apply()
                                    gotoLogin()
                                } else {
                                    super.onError(code, msg)
                                    startMain(false)
                                }
                                dismissDialog()
                            }
                        })
                    // Logs the city name after the open-city request has been sent, not after its
                    // answer arrives.
                    Log.e("mmp", location.city)
                } else {

                    // A failed fix shows a toast and continues without a city, with isOpen false.
                    myToast("定位失败")
                    startMain(false)
                }
            }
        })
    }

    /**
     * Kept so that onDestroy can cancel a pending launch.
     */
    private var timer: CountDownTimer? = null

    /**
     * Waits 1.5 seconds, ticking every 500 ms with no work per tick. It then opens GuideActivity
     * while first_launch is true or unset, otherwise MainActivity, passes isOpen and func, and
     * finishes the splash. isOpen is true only when the city is open and its business query
     * succeeded.
     */
    fun startMain(isOpen: Boolean) {

        timer = object : CountDownTimer(1500L, 500) {
            override fun onFinish() {
                if (SPUtils.instance().getBoolean("first_launch", true)) {
                    startActivity<GuideActivity>("isOpen" to isOpen, "func" to func)
                } else {
                    startActivity<MainActivity>("isOpen" to isOpen, "func" to func)
                }
                finish()
            }

            override fun onTick(p0: Long) {
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer keeps onFinish from starting another activity after this one is
        // destroyed; the location client is released after that.
        timer?.cancel()

        aMapLocationClient.onDestroy()
    }
}
