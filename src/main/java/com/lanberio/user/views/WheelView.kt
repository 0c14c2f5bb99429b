/*
 * Turns NumberPicker into a non-wrapping picker whose numeric value is the index into a list of
 * string labels.
 */
package com.lanberio.user.views

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * A vertical picker of strings: items, the selected position (seletion / seletedIndex) and item, and a listener for
 * changes the user makes by scrolling.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {

    init {
        // Keeps the picker's own text field from taking focus.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        wrapSelectorWheel = false
    }

    var items: List<String> = emptyList()
        set(value) {
            field = value
            // The old labels are dropped first, so a shorter list never indexes past them.
            displayedValues = null
            minValue = 0
            this.value = 0
            maxValue = Math.max(0, value.size - 1)
            // An empty list shows one blank entry, with 0 as the only value, and seletedItem then
            // returns "".
            displayedValues = if (value.isEmpty()) arrayOf("") else value.toTypedArray()
            // Set again after the range has changed, so the wheel never wraps from the last item
            // to the first.
            wrapSelectorWheel = false
        }

    var seletion: Int
        get() = value
        set(index) {
            // NumberPicker clamps the index into minValue..maxValue.
            value = index
        }

    val seletedIndex: Int
        get() = value

    val seletedItem: String
        get() = items.getOrElse(value) { "" }

    fun setOnWheelViewListener(listener: (Int, String) -> Unit) {
        setOnValueChangedListener { _, _, newVal -> listener(newVal, seletedItem) }
    }
}
