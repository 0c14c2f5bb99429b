// Stand-in for Umeng verify's auth page look; the auth page never opens here, so the settings are not kept.
package com.umeng.umverify.view

class UMAuthUIConfig private constructor() {

    /**
     * Each setter here drops its value, while Umeng's real builder keeps them in the config
     * create() returns.
     */
    class Builder {
        fun setNavHidden(hidden: Boolean) = this
        fun setLogoHidden(hidden: Boolean) = this
        fun setPrivacyState(checked: Boolean) = this
        fun setLightColor(light: Boolean) = this
        fun setStatusBarColor(color: Int) = this
        fun setStatusBarUIFlag(flag: Int) = this
        fun setWebNavTextSize(size: Int) = this
        fun setNumberSize(size: Int) = this
        fun setNumberColor(color: Int) = this
        fun setAuthPageActIn(enter: String, exit: String) = this
        fun setAuthPageActOut(enter: String, exit: String) = this
        fun setVendorPrivacyPrefix(prefix: String) = this
        fun setVendorPrivacySuffix(suffix: String) = this
        fun setPageBackgroundPath(path: String) = this
        fun setLogoImgPath(path: String) = this
        fun setLogBtnBackgroundPath(path: String) = this
        fun create() = UMAuthUIConfig()
    }
}
