package com.ai.fly.settings

import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.ai.bfly.calendar.custom.CalendarReminderActivity
import com.ai.fly.login.LoginService
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.webview.CommonWebViewActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import tv.athena.core.axis.Axis

/** Settings open from the Me page; clear the cache, terms, privacy, festival reminders in the calendar, log out. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    /**
     * Pops the next intent the from activity started, checks its class name against type, and
     * builds that activity through setup with the same intent. Each call consumes one started
     * intent, so calls must follow the clicks in the same order.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The device's calendar: keeps nothing, gives each insert a new row id. */
    class CalendarProvider : ContentProvider() {
        /**
         * Row id counter: the first insert returns id 1, the second 2, and so on, for the life of
         * the provider.
         */
        private var id = 0L
        override fun onCreate() = true
        /**
         * Drops any query from the insert URI before appending the id, so events?x=1 inserted
         * third comes back as events/3.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), ++id)
        /**
         * Every query returns no cursor, so the app never sees existing calendars or events here.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    @Test
    fun settingsFromTheMePage() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Granted up front, so the cache and calendar steps never depend on a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // Inserts reach CalendarProvider for their ids and are also logged by the shadow content
        // resolver, which the event count below reads.
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        val login = Axis.getService(LoginService::class.java)!!
        // blockingFirst waits for the login to finish, so the logout step at the end has a session
        // to end.
        login.login(2, "auth", "google-test-account", "").blockingFirst()
        // 3 * 1024 * 1024 / 2 = 1,572,864 bytes, which the cache size label is expected to show as
        // 1.5M.
        val cached = File(AppCacheFileUtil.getDir("temp").apply { mkdirs() }, "a.bin").apply { writeBytes(ByteArray(3 * 1024 * 1024 / 2)) }

        // A plain Activity hosts the main layout so its settings icon can be clicked; the click
        // must start SettingActivity for next to pass.
        val me = Robolectric.buildActivity(Activity::class.java).setup().get()
        me.setContentView(com.ai.fly.R.layout.activity_main)
        me.findViewById<View>(R.id.meSettingIv).performClick()
        val settings = next(me, SettingActivity::class.java)
        val size = settings.findViewById<TextView>(R.id.mCacheSizeTv)
        // The label is polled because the size is not set in the same call that builds the screen.
        await { size.text == "1.5M" }
        settings.findViewById<View>(R.id.mClearCacheLayout).performClick()
        // Presses the positive button of the confirmation dialog that the clear-cache click just
        // showed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { size.text == "0M" }
        assertFalse(cached.exists())

        settings.findViewById<View>(R.id.mUserAgreementPrivacyLayout).performClick()
        // The terms page is identified by its activity title.
        assertEquals("Terms of Use", next(settings, CommonWebViewActivity::class.java).title)
        settings.findViewById<View>(R.id.mPrivacyLayout).performClick()
        // peek leaves the intent queued, so the next call below still consumes it and builds the
        // privacy page.
        assertEquals(settings.getString(R.string.privacy_url), shadowOf(settings).peekNextStartedActivity().getStringExtra("url"))
        next(settings, CommonWebViewActivity::class.java)

        settings.findViewById<View>(R.id.festivalReminderRl).performClick()
        val festivals = next(settings, CalendarReminderActivity::class.java)
        // More than 8 festival rows must be listed before the remind button is pressed.
        await { festivals.findViewById<LinearLayout>(R.id.festivalListLl).childCount > 8 }
        festivals.findViewById<View>(R.id.festivalRemindBtn).performClick()
        // A lambda, so each await poll recounts the logged inserts into the events table only.
        val events = { shadowOf(app.contentResolver).insertStatements.count { it.uri == CalendarContract.Events.CONTENT_URI } }
        // One press of the remind button must lead to exactly 8 event inserts.
        await { events() == 8 }
        assertTrue("Diwali" in shadowOf(app.contentResolver).insertStatements.map { it.contentValues.getAsString(CalendarContract.Events.TITLE) })

        settings.findViewById<View>(R.id.mBtnLogout).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { !login.isLogin() }
        // The server logged exactly one logout request.
        assertEquals(1, server.records("logout").size)
    }
}
