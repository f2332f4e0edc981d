/*
 * Sets up logging in two entry points: initBasicLog attaches a BasicLogListener to Logger, while
 * initLogService configures the klog service's size limits, level and process tag, wraps the
 * global logger in PrefixedLog, bridges Logger output into the log2 functions by priority and
 * registers a YcLogListener through e_2.s. Inside initLogService these steps run in order within
 * one try block.
 */
package app.log

import android.content.Context
import android.util.Log
import app.log2.IntConstants
import app.log2.logger
import com.dralavo.log.LogListener
import com.dralavo.log.Logger
import com.ycloud.toolbox.log.e_2
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.util.RuntimeInfo

object LogInitializer {

    fun initBasicLog(context: Context) {
        Logger.addListener(BasicLogListener())
    }

    fun initLogService(context: Context){
        // for klog
        try {
            val logService = Axis.getService(ILogService::class.java)
            logService?.config()?.apply {
                totalLogSize(100 * 1024 * 1024L)// 日志最大100MB
                singleLogSize(4 * 1024 * 1024)  // 单个日志文件最大4MB
                logLevel(currentLogLevel())
                processTag(RuntimeInfo.processName ?: "").apply() // 设置进程名
                apply()
            }
            // Only a non-null logger is wrapped. Running this twice wraps twice, yet tags get one
            // prefix: the outer wrapper turns "Foo" into "[worker-12]Foo" and the inner one leaves
            // it unchanged because it already contains '['.
            logger?.let {
                logger = PrefixedLog(it)
            }
            // A null tag becomes "vfly", ASSERT is logged as error, and any other priority is
            // dropped.
            Logger.addListener(object: LogListener{
                override fun onLog(prio: Int, tag: String?, msg: String, tr: Throwable?) {
                    val realTag = tag ?: "vfly"
                    when (prio) {
                        Log.VERBOSE -> app.log2.verbose(realTag, msg)
                        Log.DEBUG -> app.log2.debug(realTag, msg)
                        Log.INFO -> app.log2.info(realTag, msg)
                        Log.WARN -> app.log2.warn(realTag, msg)
                        Log.ERROR -> app.log2.error(realTag, msg)
                        Log.ASSERT -> app.log2.error(realTag, msg)
                        else -> {
                        }
                    }
                }
            })
            e_2.s(YcLogListener())
        }catch (e:Exception){
            // Any exception skips the remaining steps and is printed, not rethrown. For example, a
            // failing config call leaves Logger without the bridge listener.
            e.printStackTrace()
        }
    }

    fun currentLogLevel():Int{
        return IntConstants.logLevel()
    }

}
