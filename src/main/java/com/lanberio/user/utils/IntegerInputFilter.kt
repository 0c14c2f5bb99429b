/*
 * Limits a text field to a bounded non-negative whole number by checking each edit against the
 * text it would produce.
 */
package com.lanberio.user.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets a field hold only a whole number from 0 to max; an edit that would leave anything else is refused.
 */
class IntegerInputFilter(private val max: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.toString().replaceRange(dstart, dend, source.subSequence(start, end))
        if (result.isEmpty()) return null
        // Digits only, so signs fail, and too many digits make toLongOrNull give null. With max
        // 99, 99 is kept and 999 is refused; null keeps an edit and "" drops it.
        val value = if (result.all { it in '0'..'9' }) result.toLongOrNull() else null
        return if (value != null && value <= max) null else ""
    }
}
