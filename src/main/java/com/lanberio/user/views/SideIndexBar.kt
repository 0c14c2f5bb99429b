/*
 * Draws the letters of the alphabet in a vertical strip and reports the letter under the finger as
 * the user touches or slides.
 */
package com.lanberio.user.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The letters A to Z drawn top to bottom; touching or sliding over a letter reports it.
 */
class SideIndexBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val letters = ('A'..'Z').map { it.toString() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#666666")
        textSize = 12 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }
    private var listener: ((String) -> Unit)? = null
    private var current = -1

    fun setOnSelectIndexItemListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 24 dp wide, and tall enough for 26 rows of 1.5 times the text size.
        setMeasuredDimension(
            resolveSize((24 * resources.displayMetrics.density).toInt(), widthMeasureSpec),
            resolveSize((letters.size * paint.textSize * 1.5f).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val itemHeight = height.toFloat() / letters.size
        // Each letter is centred in an equal slot: its baseline sits half a text size below the
        // slot's middle, raised by half the descent.
        letters.forEachIndexed { i, letter ->
            canvas.drawText(letter, width / 2f, itemHeight * i + (itemHeight + paint.textSize) / 2 - paint.descent() / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // y is scaled to a slot and clamped, e.g. height 520 and y = 130 give 6.5, so
                // index 6 and G. A drag above or below the bar gives A or Z.
                val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                // A letter is reported only when it changes. Up or cancel resets current, so the
                // next touch on the same letter reports again.
                if (index != current) {
                    current = index
                    listener?.invoke(letters[index])
                }
            }
            else -> current = -1
        }
        return true
    }
}
