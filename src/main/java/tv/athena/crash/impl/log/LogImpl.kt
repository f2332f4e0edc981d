/*
 * Implements the crash library's ILog interface with an empty body, so every member it has comes
 * from the interface itself.
 */
package tv.athena.crash.impl.log

import com.yy.sdk.crashreport.ILog

class LogImpl : ILog
