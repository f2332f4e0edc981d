/*
 * Loads the festivals on the io scheduler, groups them into rows, and adds one TextView per row on
 * the main thread. The remind button asks for calendar access and hands the work to
 * CalendarService. The load's Disposable is kept so that onDestroy can cancel it.
 */
package com.ai.bfly.calendar.custom

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.festival.groupByHeader
import com.ai.bfly.calendar.CalendarService
import com.ai.fly.R
import com.ai.fly.biz.base.BizBaseActivity
import com.dralavo.log.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.ai.bfly.festival.FestivalManager
import tv.athena.core.axis.Axis

/** The coming festivals by month, and the button that puts their reminders in the calendar. */
class CalendarReminderActivity : BizBaseActivity() {
    private var loading: Disposable? = null

    override fun getLayoutId(): Int = R.layout.calendar_reminder_activity

    override fun initData(savedInstanceState: Bundle?) {
        val list = findViewById<LinearLayout>(R.id.festivalListLl)
        // A null grouping is treated as an empty list, so no rows are added.
        loading = FestivalManager.fetchFestivals().map { groupByHeader(it) ?: mutableListOf() }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sections ->
                sections.forEach { section ->
                    list.addView(TextView(this).apply {
                        // Header rows show the month title in bold; festival rows show the date
                        // and the name, separated by two spaces.
                        text = if (section.isHeader) section.header else "${section.t?.date}  ${section.t?.name}"
                        // setPadding takes pixels, so these gaps vary with screen density.
                        setPadding(32, 16, 32, 16)
                        if (section.isHeader) setTypeface(typeface, Typeface.BOLD)
                    })
                }
            }, { Logger2.e("CalendarReminder", it, "no festivals") })
    }

    override fun initListener() {
        findViewById<TextView>(R.id.festivalRemindBtn).setOnClickListener {
            requestPermission(arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), 300, {
                Axis.getService(CalendarService::class.java)?.addIndiaFestival(this)
            })
        }
    }

    override fun onDestroy() {
        // Disposing before super stops a late result from adding views to a destroyed screen.
        loading?.dispose()
        super.onDestroy()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CalendarReminderActivity::class.java)
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
