/*
 * Forwards each view click to action, which must be assigned first.
 */
package tv.athena.util.infix

import android.view.View

internal class InfixClickListener : View.OnClickListener {
    lateinit var action: (View) -> Unit

    override fun onClick(v: View) = action.invoke(v)
}
