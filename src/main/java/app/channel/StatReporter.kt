/*
 * Forwards channel statistic events to the analytics singleton.
 */
package app.channel

import analytics.Analytics
import app.channel2.StatisticReporter

class StatReporter : StatisticReporter {

    override fun report(cid: String, label: String, map: HashMap<String, String>?) {
        // Only a null map uses the plain event call. An empty map still goes through the
        // parameterized call.
        if (map != null) {
            Analytics.getInstance().reportEventWithParams(cid, label, map)
        } else {
            Analytics.getInstance().reportEvent(cid, label)
        }
    }

}
