/*
 * Schedules a repeating alarm that broadcasts the refresh action to RefreshConfigReceiver, and
 * reschedules it whenever the refresh_interval_time config key changes. initOnce makes sure setup
 * runs only once, and then, after a one-second delay, a coroutine task sets the alarm and
 * registers the key listener. Each reschedule cancels the matching PendingIntent before it sets a
 * new one.
 */
package tv.athena.config.manager.trigger

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import logger.info
import logger.infof
import app.settings.KeyChangedListener
import tv.athena.config.manager.AppConfig
import tv.athena.util.RuntimeInfo
import tv.athena.util.TimeUtils
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * 配置文件定时刷新的触发器
 */
class RefreshConfigTimer {

    /**
     * Using the same request code and intent makes every call resolve to the same PendingIntent,
     * so cancel followed by setRepeating replaces the alarm instead of adding another.
     */
    val requestCode = 11112222
    var started = false

    @SuppressLint("CheckResult")
    fun asyncInit() {
        CoroutinesTask({
            triggerScheduleAlarm()

            listenForIntervalChange()
        }).startDelayed(1000)
    }

    fun initOnce() {
        if (!started) {
            started = true
            asyncInit()
        }
    }

    // 监听刷新间隔的变化事件
    private fun listenForIntervalChange() {
        infof("AppConfig", "register Key %s Changed Event! ", "refresh_interval_time")
        AppConfig.addConfigListener("refresh_interval_time", object : KeyChangedListener {
            override fun keyChanged(value: String) {
                infof("AppConfig", "Key %s Changed! ", "refresh_interval_time")
                triggerScheduleAlarm()
            }
        })
    }

    private fun triggerScheduleAlarm() {
        // If no app context is registered yet, nothing is scheduled.
        RuntimeInfo.getAppContext()?.apply {
            setRepeatingAlarm(this)
        }
    }

    /**
     * 设置定时重复的闹钟
     */
    fun setRepeatingAlarm(context: Context) {
        info("AppConfig", "set repeating refresh config Alarm  ")
        val intent = Intent(context, RefreshConfigReceiver::class.java).setAction("action.com.example.config.refresh")
        val alarmIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The config value is in seconds and defaults to six hours: 21600 s times 1000 gives
        // 21,600,000 ms.
        val intervalMills = AppConfig.getLong("refresh_interval_time", TimeUtils.Hours.toSeconds(6L)) * 1000
        alarmManager.cancel(alarmIntent)
        alarmManager.setRepeating(
            AlarmManager.RTC, System.currentTimeMillis(), intervalMills, alarmIntent
        )
    }
}
