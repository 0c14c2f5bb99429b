// Stand-in for Anko's View.setBackgroundColorResource.
package org.jetbrains.anko

import android.view.View
import androidx.core.content.ContextCompat

fun View.setBackgroundColorResource(colorId: Int) = setBackgroundColor(ContextCompat.getColor(context, colorId))
