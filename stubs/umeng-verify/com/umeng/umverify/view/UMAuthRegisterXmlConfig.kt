// Stand-in for Umeng verify's custom layout registration of the auth page.
package com.umeng.umverify.view

class UMAuthRegisterXmlConfig private constructor(val layoutId: Int, val delegate: UMAbstractPnsViewDelegate?) {

    open class Builder {
        private var layoutId = 0
        private var delegate: UMAbstractPnsViewDelegate? = null

        fun setLayout(layoutId: Int, delegate: UMAbstractPnsViewDelegate): Builder {
            this.layoutId = layoutId
            this.delegate = delegate
            return this
        }

        fun build() = UMAuthRegisterXmlConfig(layoutId, delegate)
    }
}
