/*
 * Draws five star paths and holds a rating from 0 to 5. Every change goes through setStar, which
 * clamps, redraws and notifies the listener. On a clickable bar, a touch maps its x position to a
 * star count.
 */
package com.lanberio.user.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A row of five stars. Touching it (while clickable) sets whole stars; every change, also by setStar, is reported.
 */
class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var listener: OnRatingChangeListener? = null
    private var star = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    /**
     * 28 dp per star and 8 dp between stars, converted to pixels.
     */
    private val starSize = 28 * resources.displayMetrics.density
    private val gap = 8 * resources.displayMetrics.density

    /**
     * Whether touches may change the rating (the view's clickable state).
     */
    val clickable: Boolean
        get() = isClickable

    init {
        isClickable = true
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) {
        this.listener = listener
    }

    /**
     * Clamped to 0..5, e.g. 7 becomes 5 and -1 becomes 0. The listener is told even when the value
     * did not change.
     */
    fun setStar(star: Int) {
        this.star = star.coerceIn(0, COUNT)
        invalidate()
        listener?.onRatingChange(this.star.toFloat())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Wants 5 × 28 + 4 × 8 = 172 dp by 28 dp, within what the parent allows.
        setMeasuredDimension(
            resolveSize((COUNT * starSize + (COUNT - 1) * gap).toInt(), widthMeasureSpec),
            resolveSize(starSize.toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until COUNT) {
            val left = i * (starSize + gap)
            path.reset()
            // five outer and five inner points around the star's centre, starting at the top
            for (p in 0 until 10) {
                // Outer points lie at half the star size and inner ones at a fifth; the points are
                // 36° apart.
                val r = if (p % 2 == 0) starSize / 2 else starSize / 5
                val angle = Math.PI / 5 * p - Math.PI / 2
                val x = (left + starSize / 2 + r * Math.cos(angle)).toFloat()
                val y = (starSize / 2 + r * Math.sin(angle)).toFloat()
                if (p == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()
            paint.color = if (i < star) Color.parseColor("#FFB300") else Color.parseColor("#DDDDDD")
            canvas.drawPath(path, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isClickable) return false
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            // A star and its gap form one slot; at density 1 a slot is 36 px, so x = 80 gives 2 +
            // 1 = 3 stars. Clamping to 1..5 means touch never clears the rating.
            val touched = (event.x / (starSize + gap)).toInt() + 1
            if (touched.coerceIn(1, COUNT) != star) setStar(touched.coerceIn(1, COUNT))
        }
        return true
    }

    interface OnRatingChangeListener {
        fun onRatingChange(rating: Float)
    }

    companion object {
        private const val COUNT = 5
    }
}
