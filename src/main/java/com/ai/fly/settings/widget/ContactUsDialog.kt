/*
 * Shows a plain alert with the contact message and a yes button; the button has no listener, so it
 * only closes the dialog.
 */
package com.ai.fly.settings.widget

import android.app.Activity
import android.app.AlertDialog
import com.ai.fly.settings.R

/** How to reach the app's team. */
class ContactUsDialog(private val activity: Activity) {
    fun show() {
        AlertDialog.Builder(activity).setMessage(R.string.setting_contact_us_msg).setPositiveButton(R.string.yes, null).show()
    }
}
