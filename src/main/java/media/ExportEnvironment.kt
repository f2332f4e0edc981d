package media

/**
 * The encoder environment that an export with the blur effect takes: enabled while an exporter
 * is built for it; state 1 while free, 2 while an export holds it.
 */
object ExportEnvironment {
    @Volatile
    private var enabled = false

    @Volatile
    private var state = 1

    @JvmStatic
    fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun getState(): Int = state

    @JvmStatic
    fun start() {
        state = 2
    }

    @JvmStatic
    fun stop() {
        state = 1
    }
}
