/*
 * Holds one process-wide ChannelOption and builds a channel service and a statistic reporter by
 * reflection from the classes it names. Call setChannelOption before either getter, because
 * without an option both getters return null and create nothing. Each getter returns its cached
 * instance if there is one. Otherwise it creates the instance under a lock on this object and
 * caches it. A later setChannelOption does not clear instances that were already built.
 */
package app.channel2

import android.app.Application
import app.channel.api.ChannelApi
import com.obdelia.luluchatchannel.service.ChannelOption

object ChannelManager {
    private var channelOption: ChannelOption? = null
    private var channelService: ChannelApi? = null
    var application: Application? = null
    private var statistic: StatisticReporter? = null

    @JvmStatic
    fun getChannelOption(): ChannelOption? {
        return channelOption
    }

    @JvmStatic
    fun getChannelService(): ChannelApi? {
        if (channelService != null) {
            return channelService
        }

        synchronized(this) {
            channelOption?.let { option ->
                channelService = try {
                    // A failing constructor and a failed cast to ChannelApi are both Exceptions,
                    // so each one is rethrown as a RuntimeException.
                    option.channelService.newInstance() as ChannelApi
                } catch (ex: Exception) {
                    throw RuntimeException("newInstance from ${option.channelService} failed!")
                }
            }
        }

        return channelService
    }

    @JvmStatic
    fun getStatisticReporter(): StatisticReporter? {
        if (statistic != null) {
            return statistic
        }

        synchronized(this) {
            channelOption?.let { option ->
                statistic = try {
                    // If statisticClass is null, statistic stays null, so the getter returns null
                    // and tries again on the next call.
                    option.statisticClass?.newInstance()
                } catch (ex: Exception) {
                    throw RuntimeException("newInstance from ${option.statisticClass} failed!")
                }
            }
        }

        return statistic
    }

    @JvmStatic
    fun setChannelOption(option: ChannelOption) {
        synchronized(this) {
            channelOption = option
        }
    }
}
