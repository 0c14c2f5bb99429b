// Stand-in for Anko's sdk27 coroutine listeners: onClick runs the handler directly on the main thread.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

/**
 * The handler is a plain function here, where Anko's is a suspend lambda launched as a coroutine.
 */
fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { handler(it) }
