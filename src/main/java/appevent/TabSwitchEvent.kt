package appevent

/** Posted on the EventBus when the main screen shows a tab (TAB_HOME or TAB_ME). */
class TabSwitchEvent(val tab: Int, val selected: Boolean) {
    companion object {
        const val TAB_HOME = 0
        const val TAB_ME = 1
    }
}
