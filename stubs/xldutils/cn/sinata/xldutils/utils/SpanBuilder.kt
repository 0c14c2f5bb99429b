// Replacement for cn.sinata.xldutils.utils.SpanBuilder: builds styled text (size in dp, colour resource, bold) over index ranges.
package cn.sinata.xldutils.utils

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class SpanBuilder(text: CharSequence) {

    private val builder = SpannableStringBuilder(text)

    fun size(start: Int, end: Int, size: Int): SpanBuilder = apply {
        builder.setSpan(AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun color(context: Context, start: Int, end: Int, @ColorRes color: Int): SpanBuilder = apply {
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun bold(start: Int, end: Int): SpanBuilder = apply {
        builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun build(): SpannableStringBuilder = builder
}
