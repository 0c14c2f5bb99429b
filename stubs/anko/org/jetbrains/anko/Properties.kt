// Stand-in for Anko's write-only view properties (resource ids set through the view's setters).
package org.jetbrains.anko

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Throws UnsupportedOperationException here, where Anko's getter throws AnkoException with this
 * message.
 */
private fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

var View.backgroundResource: Int
    get() = noGetter()
    set(id) = setBackgroundResource(id)

var View.backgroundColorResource: Int
    get() = noGetter()
    set(id) = setBackgroundColor(ContextCompat.getColor(context, id))

var ImageView.imageResource: Int
    get() = noGetter()
    set(id) = setImageResource(id)

var TextView.textColorResource: Int
    get() = noGetter()
    set(id) = setTextColor(ContextCompat.getColor(context, id))
