package lib.app.core.feature.push.report

/** What happened to a push message, as ReportService.reportPushStatus sends it (eType). */
enum class PushReportType(val value: Int) {
    SHOW(1),
    CLICK(2)
}
