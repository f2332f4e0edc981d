/*
 * Owns a ConfigDataProvider for one bssCode, acts as its state listener, and serves the provider's
 * config map. Construction also calls initOnce on a new RefreshConfigTimer. A FAILED state
 * schedules another refreshIfAllowed with a growing delay, and REMOTE_SUCCESS resets the count of
 * failures. Any other state is ignored.
 */
package tv.athena.config.manager

import log.info
import log.infof
import tv.athena.config.manager.data.ConfigDataProvider
import tv.athena.config.manager.trigger.RefreshConfigTimer
import tv.athena.util.taskexecutor.CoroutinesTask

class ConfigMgr(bssCode: String) : ConfigDataProvider.StateListener {
    var bssCode: String = ""
    private var dataProvider = ConfigDataProvider(bssCode, this)
    var retryCount = 0
    val MAX_RETRY = 5

    init {
        this.bssCode = bssCode
        val timer = RefreshConfigTimer()
        timer.initOnce()

    }

    override fun onStateChanged(state: Int) {
        when (state) {
            ConfigDataProvider.REMOTE_SUCCESS -> {
                retryCount = 0
                info("AppConfig", "Config update Success ")
            }
            ConfigDataProvider.FAILED -> {
                retryCount ++
                infof("AppConfig", "Config update Fail Count: %d ", retryCount)
                // For retryCount 1 to 4 the delays are 4, 8, 16 and 32 seconds. The fifth failure
                // schedules nothing, and only a success resets the count.
                if(retryCount < MAX_RETRY) {
                    // retry after 2^(retryCount + 1) seconds
                    CoroutinesTask({
                        dataProvider.refreshIfAllowed()
                    }).startDelayed(1000 * (2 shl retryCount).toLong())
                }
            }
        }
    }

    fun getConfigMap(): Map<String, String> {
        return dataProvider.getConfigs()
    }
}
