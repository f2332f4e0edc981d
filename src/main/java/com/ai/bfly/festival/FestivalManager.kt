/*
 * Fetches the festivals from today on, sorted by day, and writes each new one into an app-owned
 * local calendar as a one-hour event with an alert. The ids already written are kept in
 * preferences, so repeated calls add only unseen festivals.
 */
package com.ai.bfly.festival

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PrefsUtil
import com.dralavo.log.Logger2
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import retrofit2.http.GET
import retrofit2.http.Query
import tv.athena.core.axis.Axis

/** The coming festivals from the server, and their reminders in the device's calendar. */
object FestivalManager {
    private const val TAG = "FestivalManager"
    private const val ACCOUNT = "MvBit"
    /**
     * Preference key for the comma-joined ids of festivals already in the calendar, for example
     * "3,7,12".
     */
    private const val KEY_ADDED = "festival_reminders_added"
    /**
     * The event starts at day start plus 9 × 3,600,000 ms = 32,400,000 ms, that is 09:00 local
     * time.
     */
    private const val REMIND_HOUR = 9

    interface FestivalApi {
        @GET("/index.php?r=festival/list")
        fun list(@Query("from") from: String): Single<RestResponse<List<Festival>>>
    }

    /** The festivals from today on, in date order. */
    fun fetchFestivals(): Single<List<Festival>> {
        val service = Axis.getService(CommonService::class.java) ?: return Single.error(IllegalStateException("no CommonService"))
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // A response without data gives an empty list. Festivals whose date fails to parse get
        // time 0 and sort first.
        return service.getRetrofit(ServerApiType.PHP).create(FestivalApi::class.java).list(today)
            .map { rsp -> (rsp.data ?: emptyList()).sortedBy { it.sortTime() } }
    }

    /** Adds a reminder event for each coming festival not added before; [done] gets how many were added. */
    fun addIndiaFestival(done: ((Int) -> Unit)? = null) {
        // The calendar writes run inside the chain, before observeOn, so only the count is
        // delivered on the main thread.
        fetchFestivals().map { addToCalendar(RuntimeContext.getContext(), it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ done?.invoke(it) }, {
                // On any failure, from the fetch or from the calendar, the error is logged and
                // done hears 0.
                Logger2.e(TAG, it, "festival reminders not added")
                done?.invoke(0)
            })
    }

    private fun addToCalendar(context: Context, festivals: List<Festival>): Int {
        // Empty pieces are dropped, so a missing or empty stored list gives an empty set.
        val added = PrefsUtil.getString(KEY_ADDED).split(',').filter { it.isNotEmpty() }.toMutableSet()
        val calendarId = calendarId(context)
        // Without a calendar, nothing is inserted and the stored list is left as it was.
        if (calendarId < 0) return 0
        var count = 0
        // A festival with an unparseable date (time 0) or an id already in the set is skipped.
        festivals.filter { it.sortTime() > 0 && it.id.toString() !in added }.forEach { festival ->
            val start = festival.sortTime() + REMIND_HOUR * 3600_000L
            val event = ContentValues().apply {
                put(CalendarContract.Events.CALENDAR_ID, calendarId)
                put(CalendarContract.Events.TITLE, festival.name)
                put(CalendarContract.Events.DESCRIPTION, festival.desc ?: festival.name)
                put(CalendarContract.Events.DTSTART, start)
                put(CalendarContract.Events.DTEND, start + 3600_000L)
                put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
                put(CalendarContract.Events.HAS_ALARM, 1)
            }
            // A failed event insert skips the reminder and leaves the id out of the set, so the
            // next call tries that festival again.
            val eventUri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, event) ?: return@forEach
            context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, ContentValues().apply {
                put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri))
                // Zero minutes with METHOD_ALERT fires the alert at the event's start.
                put(CalendarContract.Reminders.MINUTES, 0)
                put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            })
            added += festival.id.toString()
            count++
        }
        PrefsUtil.putString(KEY_ADDED, added.joinToString(","))
        return count
    }

    /** The app's local calendar, made on first use. */
    private fun calendarId(context: Context): Long {
        val resolver = context.contentResolver
        // The first calendar of the app's account is reused. A null cursor or no row falls through
        // to creating one.
        resolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID),
            "${CalendarContract.Calendars.ACCOUNT_NAME} = ?", arrayOf(ACCOUNT), null)?.use {
            if (it.moveToFirst()) return it.getLong(0)
        }
        // The provider creates a calendar only for a sync adapter, so the URI carries
        // CALLER_IS_SYNCADAPTER along with the account name and the local account type.
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build()
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.NAME, ACCOUNT)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        // A failed insert gives -1, which addToCalendar treats as no calendar.
        return resolver.insert(uri, values)?.let { ContentUris.parseId(it) } ?: -1L
    }
}
