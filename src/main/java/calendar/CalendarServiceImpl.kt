/*
 * Implements the calendar service registered under CalendarService. It opens the reminder screen,
 * hands festival setup to FestivalManager, and marks action paths with an action_tag=festival
 * query parameter. appendIndiaFestivalReminderTag checks for that tag through
 * hasIndiaFestivalReminderTag first, so a path that already has it comes back unchanged.
 */
package calendar

import android.content.Context
import android.net.Uri
import com.ai.bfly.calendar.CalendarService
import com.ai.bfly.calendar.custom.CalendarReminderActivity
import com.ai.bfly.festival.FestivalManager
import com.dralavo.log.Logger
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = CalendarService::class)
class CalendarServiceImpl : CalendarService {

    companion object {

        private const val KEY_ACTION_TAG = "action_tag"

        private const val TAG_FESTIVAL = "festival"
    }

    override fun startCalendarActivity(context: Context) {
        CalendarReminderActivity.start(context)
    }

    override fun addIndiaFestival(context: Context) {
        Logger.info("IndiaFestivalService addIndiaFestival")
        FestivalManager.addIndiaFestival()
    }

    override fun appendIndiaFestivalReminderTag(originActionPath: String): String {
        if (hasIndiaFestivalReminderTag(originActionPath)) {
            return originActionPath
        }

        return originActionPath.plus(if (originActionPath.contains('?')) "&" else "?").plus("$KEY_ACTION_TAG=$TAG_FESTIVAL")
    }

    override fun hasIndiaFestivalReminderTag(actionPath: String): Boolean {

        val actionTag = Uri.parse(actionPath).getQueryParameter(KEY_ACTION_TAG)
        Logger.info("action tag = $actionTag")

        return TAG_FESTIVAL == actionTag
    }
}
