// Replacement for cn.sinata.xldutils.activity.TitleActivity: BaseActivity whose content is placed under a TitleBar showing the title.
package cn.sinata.xldutils.activity

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import cn.sinata.xldutils.view.TitleBar

open class TitleActivity : BaseActivity() {

    val titleBar: TitleBar by lazy { TitleBar(this) }

    override fun setContentView(layoutResID: Int) {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(titleBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // the activity's label until setTitle changes it
        titleBar.titleView.text = title
        val content = FrameLayout(this)
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        layoutInflater.inflate(layoutResID, content, true)
        super.setContentView(root)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        titleBar.titleView.text = title
    }
}
