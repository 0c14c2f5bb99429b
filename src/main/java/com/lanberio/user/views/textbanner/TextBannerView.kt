/*
 * Shows a list of strings as single-line text rows, one at a time. When there are at least two
 * rows, every three seconds the new row slides up from below while the old one leaves upward.
 */
package com.lanberio.user.views.textbanner

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import android.widget.ViewFlipper

import com.lanberio.user.views.textbanner.utils.DisplayUtils

/**
 * One line of text at a time; with more than one line it flips upward every few seconds.
 */
class TextBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {
    init {
        flipInterval = 3000
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
    }

    /**
     * Translates only on Y, in units of the view's own height: slide(1f, 0f) enters from one
     * height below, and slide(0f, -1f) exits to one height above; each slide takes 500 ms of the
     * 3000 ms each row stays.
     */
    private fun slide(from: Float, to: Float) = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to
    ).apply { duration = 500 }

    fun setDatas(datas: List<String>) {
        stopFlipping()
        removeAllViews()
        datas.forEach { text ->
            addView(TextView(context).apply {
                this.text = text
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER_VERTICAL
                textSize = 13f
                setTextColor(0xFF333333.toInt())
                val padding = DisplayUtils.dip2px(context, 8f)
                setPadding(padding, 0, padding, 0)
            })
        }
        // With zero or one row the flipper stays stopped, since stopFlipping already ran above.
        if (childCount > 1) startFlipping()
    }
}
