/*
 * Picks the log files whose timestamps fall inside a time window the user gives.
 * getLogFilesBetween flushes the log service, sorts its files with FileModifiedComparator and
 * keeps the ones isLogFileInRange accepts. That check parses both bounds as "yyyy-MM-dd HH:mm". It
 * compares them with the time parseLogFileTime reads from each file name, or with the file's
 * last-modified time when the name gives none.
 */
package com.ai.fly.settings

import android.text.TextUtils
import logging.Logger
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.klog.hide.util.FileModifiedComparator
import tv.athena.util.common.DateUtil
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Locale
import java.util.regex.Pattern

object LogFileUtils {

    fun getLogFilesBetween(startTime: String, endTime: String): List<File>? {
        val logService = Axis.getService(ILogService::class.java)
        val files = mutableListOf<File>()
        // A missing log service gives an empty list, while two empty bounds give null, so callers
        // must tell these apart. If only one bound is empty, the method still goes on to the range
        // check.
        if (logService == null) {
            return files
        }
        if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
            return null
        }
        // flush is called before getLogFiles, so the listing reflects whatever the service writes
        // out on flush.
        logService.flush()
        logService.getLogFiles()?.let { fileList ->
            if (fileList.isNotEmpty()) {
                Arrays.sort(fileList, FileModifiedComparator())
                fileList.forEach { file ->
                    if (isLogFileInRange(startTime, endTime, file)) {
                        files += file
                    }
                }
            }
        }
        return files
    }

    fun isLogFileInRange(startTime: String, endTime: String, file: File?): Boolean {
        if (file == null) {
            return false
        }
        // Both bounds are parsed again for every file. Both ends are inclusive, so a file stamped
        // exactly at endTime is kept.
        val startTimeMills = DateUtil.parseTime(startTime, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US))
        val endTimeMills = DateUtil.parseTime(endTime, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US))
        val createTimeMills = parseLogFileTime(file)
        return startTimeMills <= createTimeMills && createTimeMills <= endTimeMills
    }

    fun parseLogFileTime(file: File): Long {
        // The minute pattern is the hour pattern plus one more _mm group, so it must be tried
        // first. Searching with the hour pattern alone would also match a minute-stamped name and
        // lose its minutes.
        val pHour = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}")
        val pMinute = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}")
        // This stays the result when the name does not end in .txt, holds no stamp, or fails to
        // parse.
        var logCreateTime: Long = file.lastModified()

        try {
            val fileName = file.name
            if (fileName.endsWith(".txt", false)) {
                // Only the text before the first ".txt" is searched. find() takes the first stamp
                // anywhere in it, so any prefix before the digits is allowed.
                val logDateStr = file.name.substring(0, file.name.indexOf(".txt", 0, false))
                var m = pMinute.matcher(logDateStr)
                if (m.find()) {
                    val minuteStr = logDateStr.substring(m.start(), m.end())
                    try {
                        // If parse returns null, the result becomes 0 instead of keeping the
                        // last-modified time.
                        logCreateTime = SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US).parse(minuteStr)?.time ?: 0L
                    } catch (e: ParseException) {
                        Logger.e("KLogFileUtils", "parseLogCreateTime minute", e)
                    }
                } else {
                    m = pHour.matcher(logDateStr)
                    if (m.find()) {
                        val hourStr = logDateStr.substring(m.start(), m.end())
                        try {
                            logCreateTime = SimpleDateFormat("yyyy_MM_dd_HH", Locale.US).parse(hourStr)?.time ?: 0L
                        } catch (e: ParseException) {
                            Logger.e("KLogFileUtils", "parseLogCreateTime hour", e)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any other failure while reading the name also leaves the last-modified time in
            // place.
            Logger.e("KLogFileUtils", "parseLogCreateTime", e)
        }

        return logCreateTime
    }
}
