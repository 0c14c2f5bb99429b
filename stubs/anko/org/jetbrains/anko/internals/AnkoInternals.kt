// Stand-in for Anko's internals (org.jetbrains.anko.internals): builds and starts Intents from key/value pairs.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }

    fun createIntent(ctx: Context, clazz: Class<*>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        if (params.isNotEmpty()) intent.putExtras(toBundle(params))
        return intent
    }

    fun toBundle(params: Array<out Pair<String, Any?>>): Bundle {
        val bundle = Bundle()
        for ((key, value) in params) {
            // A value that is neither Parcelable nor Serializable throws ClassCastException here,
            // where Anko's bundleOf throws AnkoException for unsupported types.
            if (value is Parcelable) bundle.putParcelable(key, value) else bundle.putSerializable(key, value as Serializable?)
        }
        return bundle
    }
}
