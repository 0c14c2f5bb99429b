/*
 * Base activity for screens with a transparent title bar, which also holds shared login checks and
 * the one-tap phone login flow. onCreate sets the subclass layout, styles the bar, then calls
 * initView and initClick in that order. For one-tap login, getLoginToken builds the verify helper
 * through sdkInit on first use. The token listener from sdkInit passes a received token to
 * getResultWithToken, which sends it to the server, stores the returned appid, token and userId,
 * and closes the authorization page. The helper and listener are shared fields that these steps
 * read.
 */
package com.lanberio.user.ui

import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import cn.sinata.xldutils.activity.TitleActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.view.TitleBar
import com.github.zackratos.ultimatebar.UltimateBar
import com.google.gson.JsonObject
import com.lanberio.user.R
import com.lanberio.user.network.HttpManager
import com.lanberio.user.ui.login.BindPhoneActivity
import com.lanberio.user.ui.login.LoginActivity
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.model.UMTokenRet
import com.umeng.umverify.view.UMAbstractPnsViewDelegate
import com.umeng.umverify.view.UMAuthUIConfig
import com.umeng.umverify.view.UMAuthRegisterXmlConfig
import java.io.File
import org.jetbrains.anko.find
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.startActivity

abstract class TransparentStatusBarActivity : TitleActivity() {
    /**
     * check是否登录
     */
    fun checkLogin(isLogin: Boolean = true): Boolean {
        return if (SPUtils.instance().getInt("userId") == -1) {
            if (isLogin) {
                gotoLogin()
            }
            false
        } else {
            true
        }
    }

    /**
     * check是否绑定过手机号码，如果没有绑定过，那么跳到绑定手机页面重新绑定
     */
    fun checkPhone(): Boolean {
        // A stored noPhone flag of true opens the bind phone screen and returns false, so callers
        // can stop their action.
        return if (SPUtils.instance().getBoolean("noPhone")) {
            startActivity<BindPhoneActivity>()
            false
        } else {
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before initView and initClick so subclasses can look up views from their own
        // layout.
        setContentView(setContentView())
        titleBar.setTitleColor(R.color.textColor)

        titleBar.setBackgroundColorResource(R.color.transparent)

        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0)

        UltimateBar.with(this).statusDark(true).create().immersionBar()

        initView()

        initClick()
    }


    abstract fun setContentView(): Int

    abstract fun initView()

    abstract fun initClick()

    protected fun getPath(): String {
        // Creates the image directory under external storage if needed and returns its path with a
        // trailing slash, so callers can append a file name.
        val path = Environment.getExternalStorageDirectory().toString() + "/Luban/image/"
        File(path).mkdirs()
        return path
    }

    private var mPhoneNumberAuthHelper: UMVerifyHelper? = null

    /**
     * Sets up the shared helper: a token listener, the SDK key, a custom XML layout for the
     * authorization page with its own title bar, and the page's UI options. It must run before the
     * helper's getLoginToken is called.
     */
    private fun sdkInit() {
        mTokenResultListener = object : UMTokenResultListener {
            override fun onTokenSuccess(s: String) {
                // Both callbacks first dismiss the progress dialog shown by getLoginToken.
                dismissDialog()
                try {
                    val tokenRet = UMTokenRet.fromJson(s)
                    if ("600001" == tokenRet.code) {
                        Log.e("OKLog", "唤起授权页成功：$s")
                    }
                    // Only code 600000 passes the token on to the server; other success codes are
                    // only logged or ignored.
                    if ("600000" == tokenRet.code) {
                        Log.e("OKLog", "获取token成功")
                        getResultWithToken(tokenRet.token)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTokenFailed(s: String) {
                Log.e("OKLog", "获取token失败：$s")
                dismissDialog()
                mPhoneNumberAuthHelper?.quitLoginPage()
                try {
                    val tokenRet = UMTokenRet.fromJson(s)
                    // Code 700000 only shows a cancel toast; any other failure code opens the
                    // regular LoginActivity instead.
                    if ("700000" == tokenRet?.code) {
                        myToast("取消登录")
                    } else {
                        startActivity<LoginActivity>()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(this, mTokenResultListener)
        mPhoneNumberAuthHelper?.removeAuthRegisterXmlConfig()
        mPhoneNumberAuthHelper?.removeAuthRegisterViewConfig()
        mPhoneNumberAuthHelper?.setAuthSDKInfo(
            "YOUR_UMVERIFY_SDK_SECRET"
        )

        val activityXml = object : UMAuthRegisterXmlConfig.Builder() {}
        // The back button on the custom layout's title bar cancels login by closing the
        // authorization page.
        activityXml.setLayout(R.layout.activity_one_key_login, object : UMAbstractPnsViewDelegate() {
            override fun onViewCreated(v: View) {
                val titleBar = v.find<TitleBar>(R.id.title_bar)
                titleBar.titleView.text = "登录"
                titleBar.leftClick {
                    myToast("取消登录")
                    mPhoneNumberAuthHelper?.quitLoginPage()
                }
            }
        })
        mPhoneNumberAuthHelper?.addAuthRegisterXmlConfig(activityXml.build())

        mPhoneNumberAuthHelper?.setAuthUIConfig(
            UMAuthUIConfig.Builder()
                .setNavHidden(true)
                .setLogoHidden(true)
                .setPrivacyState(false)
                .setLightColor(true)
                .setStatusBarColor(0)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setWebNavTextSize(20)
                .setNumberSize(20)
                .setNumberColor(0xff000000.toInt())
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPageBackgroundPath("page_background_color")
                .setLogoImgPath("mytel_app_launcher")
                .setLogBtnBackgroundPath("bg_dark_4dp")
                .create()
        )
    }

    private var mTokenResultListener: UMTokenResultListener? = null

    private fun oneKeyLogin() {
        // Rebinds the helper to the application context with the current listener, then requests a
        // token with a 5000 ms timeout. Because the helper is now non-null, getLoginToken does not
        // run sdkInit.
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(applicationContext, mTokenResultListener)
        getLoginToken(5000)
    }

    fun getResultWithToken(token: String?) {
        // A null token is sent as an empty string.
        HttpManager.oneClickLogin(token ?: "")
            .defaultScheduler().subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    data?.apply {
                        //token相关信息
                        SPUtils.instance()
                            .put("appid", optString("appid"))
                            .put("token", optString("token"))
                            .put("userId", optInt("id"))
                            .apply()
                        // The auth page is closed only after the login data is saved. When data is
                        // null, nothing is stored and the page stays open, though the dialog is
                        // still dismissed.
                        mPhoneNumberAuthHelper!!.quitLoginPage()
                        // Only MainActivity refreshes its user info after a successful login.
                        if (this@TransparentStatusBarActivity is MainActivity) {
                            this@TransparentStatusBarActivity.refreshInfo()
                        }
                    }
                    this@TransparentStatusBarActivity.dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return false
                }

                override fun onError(code: Int, msg: String) {
                    // Code 600 clears the stored token, userId and noPhone flag and opens login;
                    // any other error hides the page's loading state and suggests another login
                    // method.
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance()
                            .remove("token")
                            .remove("userId")
                            .remove("noPhone")
                            .apply()
                        this@TransparentStatusBarActivity.gotoLogin()
                    } else {
                        super.onError(code, msg)
                        mPhoneNumberAuthHelper!!.hideLoginLoading()
                        myToast("登录失败，请选择其他登录方式")
                    }

                    this@TransparentStatusBarActivity.dismissDialog()
                }
            })

    }

    /**
     * @param timeOut 超时时间 单位是ms
     */
    fun getLoginToken(timeOut: Int) {
        // The helper is built on first use, so later calls reuse the same listener and page setup.
        if (mPhoneNumberAuthHelper == null) sdkInit()
        //调用一键登录接口
        mPhoneNumberAuthHelper!!.getLoginToken(this, timeOut)
        // The dialog is dismissed from the token listener callbacks or from the server response.
        showDialog("正在唤起授权页")
    }

    /**
     * Both checkLogin and the code 600 error path reach LoginActivity through this override.
     */
    override fun gotoLogin() {
        startActivity<LoginActivity>()
    }
}
