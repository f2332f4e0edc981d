package tv.athena.util.toast

import android.content.Context
import android.widget.Toast

/**
 * Makes the toasts that ToastHelper shows.
 */
object ToastCompat {
    val maker: ToastCompat
        get() = this

    fun makeText(context: Context, text: CharSequence, duration: Int): Toast = Toast.makeText(context, text, duration)
}
