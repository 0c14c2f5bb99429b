// Stand-in for Umeng verify's custom layout registration of the auth page; the auth page never opens here, so the layout is not kept.
package com.umeng.umverify.view

class UMAuthRegisterXmlConfig private constructor() {

    open class Builder {
        fun setLayout(layoutId: Int, delegate: UMAbstractPnsViewDelegate) = this

        fun build() = UMAuthRegisterXmlConfig()
    }
}
