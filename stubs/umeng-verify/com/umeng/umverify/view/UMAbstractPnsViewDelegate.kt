// Stand-in for Umeng verify's custom view delegate of the auth page.
package com.umeng.umverify.view

import android.view.View

abstract class UMAbstractPnsViewDelegate {
    abstract fun onViewCreated(v: View)
}
