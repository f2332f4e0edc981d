/*
 * Reports daily-active-user events from a launch Intent at most once per calendar day, after a
 * 2000 ms delay. reportDauDelayed posts reportDau. reportDau checks the stored date through
 * hasReportedToday, sends a calendar/share event and a push event, and then saveReportDate writes
 * today's date under the same preference key. Both date functions must use the same "yyyyMMdd"
 * pattern, or the comparison never matches.
 */
package com.ai.fly.biz.main.viewmodel

import android.content.Intent
import app.log2.info
import analytics.Analytics
import com.ai.bfly.calendar.CalendarService
import com.ai.fly.R
import com.ai.fly.biz.material.edit.SystemSendToHelper
import com.google.gson.Gson
import com.dralavo.commonutil.thread.ThreadUtil
import com.dralavo.commonutil.util.PrefsUtil
import com.melvirex.vfly.PushService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import tv.athena.core.axis.Axis

/**
 * Compares today's date, formatted in the device's default time zone, with the stored string. A
 * stored value that is absent or from another day does not match, so that call goes on to report.
 */
private fun hasReportedToday(): Boolean {
    val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
    val curDate = dateFormat.format(Date()) //当前日期
    val lastDate = PrefsUtil.getString(R.string.pre_key_report_push_dau_date) //上次日期
    return curDate == lastDate
}

/**
 * 去掉push标记和"action="前缀，若有"&"则只保留其后的部分
 */
private fun cleanAction(action: String?): String?{
    // Example: "action=open&action_tag=push" loses the push tag and then the prefix, giving
    // "open". "action=a&b=c" becomes "a&b=c", and only "b=c" after the first "&" is kept. A
    // trailing "&" with nothing after it is left in place.
    return action?.replace("&action_tag=push", "")?.replace("action=", "")?.let {
        var subStr = it
        subStr.indexOf("&").let { index ->
            subStr.length.let { length ->
                if (index >= 0 && (index + 1) < length) {
                    subStr = subStr.substring(index + 1, length)
                }
            }
        }
        subStr
    } ?: action
}

/**
 * 延迟上报DAU，同一天只上报一次
 *  1) 节日日历：上报字段 key1=1；第三方分享：key1=2
 *  2) push上报dau
 */
fun reportDauDelayed(intent: Intent?) {
    // The Intent is captured here and read only when the delayed task runs.
    ThreadUtil.postDelayed({
        reportDau(intent)
    }, 2000)
}

private fun reportDau(intent: Intent?){
    if (hasReportedToday()) {
        info("DauDateUtils", "同一天:true")
        return;
    }
    // Both reports run before the date is saved, so a second call later the same day skips both.
    reportCalendarTag(intent)
    reportPushDau(intent)
    saveReportDate()
}

private fun reportCalendarTag(intent: Intent?){
    val action = intent?.getStringExtra("action")
    val hasCalendarTag = action != null && Axis.getService(CalendarService::class.java)?.hasIndiaFestivalReminderTag(action) ?: false
    info("DauDateUtils","action = $action，hasCalendarTag:$hasCalendarTag")
    var sendToParams: SystemSendToHelper.SendToParams? = null
    intent?.let {
        sendToParams = SystemSendToHelper.getSendToParams(it)
    }
    val map = HashMap<String, String>()
    // A share Intent takes precedence: when both apply, key1 is "2".
    if (sendToParams != null) {
        map["key1"] = "2"
    } else if (hasCalendarTag) {
        map["key1"] = "1"
    }

    // No event is sent when neither a calendar tag nor share parameters are found.
    if (hasCalendarTag || sendToParams != null){
        info("DauDateUtils","action = $action，hasCalendarTag:$hasCalendarTag,第三方分享：${sendToParams != null}")
        Analytics.getInstance().reportEvent("10001", "0001", map)
    }
}

private fun reportPushDau(intent: Intent?){
    val action = intent?.getStringExtra("action")
    // When PushService is available, its check decides, and a null action gives false. Otherwise
    // the raw action is searched for "action_tag=push".
    val hasPushTag = Axis.getService(PushService::class.java)?.let { action != null && it.actionHasPushTag(action) } ?: action?.contains("action_tag=push") ?: false
    val map = HashMap<String, String>().apply {
        put("action", cleanAction(action)?:"")
        put("hasPushTag", if (hasPushTag) "Yes" else "No")
    }
    val json = Gson().toJson(map)
    info("DauDateUtils","push dau jsonStr = ${json ?: ""}")
    // Sent on each day's first reportDau even when there is no action; then action is empty and
    // hasPushTag is "No". The JSON is only logged.
    Analytics.getInstance().reportEvent("ReportPushDAUEvent", "", map)
}

private fun saveReportDate(){
    val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
    val curDate = dateFormat.format(Date()) //当前日期
    PrefsUtil.putString(R.string.pre_key_report_push_dau_date,curDate)
}
