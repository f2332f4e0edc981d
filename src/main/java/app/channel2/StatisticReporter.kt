/*
 * Contract for reporting an event by category and action, with optional string parameters.
 */
package app.channel2

import java.util.HashMap

interface StatisticReporter {
    fun report(category: String, action: String, params: HashMap<String, String>?)
}
