// Replacement for cn.sinata.xldutils.view.TitleBar: a bar with a back view (finishes the activity), a centred title and right buttons.
package cn.sinata.xldutils.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class TitleBar(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val dp = context.resources.displayMetrics.density
    private val rightLayout = LinearLayout(context)
    private val rightButtons = SparseArray<TextView>()

    val leftView = TextView(context)
    val titleView = TextView(context)

    init {
        val pad = (12 * dp).toInt()
        leftView.gravity = Gravity.CENTER_VERTICAL
        leftView.setPadding(pad, 0, pad, 0)
        leftView.setOnClickListener { (context as? Activity)?.finish() }
        addView(leftView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        titleView.textSize = 17f
        titleView.setTextColor(Color.BLACK)
        titleView.setSingleLine()
        titleView.gravity = Gravity.CENTER
        addView(titleView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        rightLayout.gravity = Gravity.CENTER_VERTICAL
        addView(rightLayout, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val fixed = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) heightMeasureSpec
        else MeasureSpec.makeMeasureSpec((48 * dp).toInt(), MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, fixed)
    }

    /** Replaces the back view's default action (finishing the activity). */
    fun leftClick(click: () -> Unit) {
        leftView.setOnClickListener { click() }
    }

    fun setTitleColor(@ColorRes color: Int) {
        val c = ContextCompat.getColor(context, color)
        titleView.setTextColor(c)
        leftView.setTextColor(c)
        for (i in 0 until rightButtons.size()) rightButtons.valueAt(i).setTextColor(c)
    }

    /** Adds a text button on the right, found again with getRightButton(id). */
    fun addRightButton(text: String, id: Int, listener: View.OnClickListener) {
        val pad = (12 * dp).toInt()
        val button = TextView(context)
        button.text = text
        button.gravity = Gravity.CENTER_VERTICAL
        button.setPadding(pad, 0, pad, 0)
        button.setTextColor(titleView.currentTextColor)
        button.setOnClickListener(listener)
        rightButtons.put(id, button)
        rightLayout.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun getRightButton(id: Int): TextView? = rightButtons.get(id)
}
