/*
 * Shows three permissions as on/off text rows. The list is rebuilt in each onResume, so a change
 * made in system settings shows when the user returns. The layout is a LinearLayout built in code
 * and given the id that onResume looks up; tapping any row calls gotoPermissionSettingPage. start
 * opens the screen from any Context.
 */
package com.ai.fly.settings

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.ai.fly.biz.base.BizBaseActivity

/** The permissions that the app asks for, each with its state; a tap opens the app's system settings. */
class AuthorityManagementActivity : BizBaseActivity() {
    private val permissions = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_PHONE_STATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id set here is the one onResume uses to find the list, so the two must stay the
        // same.
        setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; id = R.id.authorityListLl })
    }

    override fun onResume() {
        super.onResume()
        val list = findViewById<LinearLayout>(R.id.authorityListLl)
        // Clears the old rows before adding new ones, so resuming twice does not duplicate them.
        list.removeAllViews()
        permissions.forEach { permission ->
            list.addView(TextView(this).apply {
                // Example: android.permission.READ_PHONE_STATE shows as "READ_PHONE_STATE: on"
                // when granted.
                text = "${permission.substringAfterLast('.')}: ${if (isPermissionGranted(permission)) "on" else "off"}"
                setPadding(32, 24, 32, 24)
                setOnClickListener { gotoPermissionSettingPage() }
            })
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            context ?: return
            val intent = Intent(context, AuthorityManagementActivity::class.java)
            // A non-Activity Context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
