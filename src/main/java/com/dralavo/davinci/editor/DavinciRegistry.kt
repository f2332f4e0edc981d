/*
 * Builds and caches one shared instance of each of the editor's pluggable helpers, made by
 * reflection from a class that the current DavinciOption names. Each getter returns its cached
 * instance when it is set. Otherwise it locks on the companion object, calls newInstance on the
 * option's class and stores the result, rethrowing any failure as a RuntimeException that names
 * the class. Until initWithOption has run, option is null and the getters return null. Calling
 * initWithOption again swaps the option and drops every cached instance, so each is rebuilt from
 * the new option's classes.
 */
package com.dralavo.davinci.editor

import app.sticker.api.ResourceService
import com.dralavo.davinci.ActivityHelper
import com.dralavo.davinci.AnalyticsTracker
import com.dralavo.davinci.BitmapFilter
import com.dralavo.davinci.DavinciOption
import com.dralavo.davinci.DialogHelper
import com.dralavo.davinci.FragmentNavigator
import com.dralavo.davinci.LogSink

/**
 * 载入
 */
class DavinciRegistry {

    /**
     * The companion object itself is the lock that every getter and initWithOption synchronize on.
     */
    companion object InstanceLoader {

        /**
         * Cached instances. Each stays null until its getter first builds it from the option, and
         * initWithOption resets all of them.
         */
        private var segment: BitmapFilter? = null
        private var statistic: AnalyticsTracker? = null
        private var dialogFactory: DialogHelper? = null
        private var imagePicker: FragmentNavigator? = null
        private var option: DavinciOption? = null
        private var service: ResourceService? = null
        /**
         * Only log is volatile, so getLog's unlocked first read sees an instance that another
         * thread wrote under the lock.
         */
        @Volatile
        private var log: LogSink? = null
        private var ad: ActivityHelper? = null

        @JvmStatic
        fun getLog(): LogSink? {
            if (null != log) {
                return log
            }
            synchronized(DavinciRegistry.InstanceLoader) {
                // The check is repeated inside the lock, so two threads that both pass the first
                // check create only one instance.
                if (null == log) option?.run {
                    try {
                        // The option's constructor requires a log class, so davinciLog is never null.
                        log = davinciLog.newInstance()
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from $davinciLog failed!")
                    }
                }
            }
            return log
        }

        @JvmStatic
        fun getAd(): ActivityHelper? {
            if (null != ad) {
                return ad
            }
            synchronized(DavinciRegistry.InstanceLoader) {
                option?.run {
                    try {
                        // davinciAd may be null. In that case ad stays null, and this block runs
                        // again on every later call.
                        ad = davinciAd?.newInstance()
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from $davinciAd failed!")
                    }
                }
            }
            return ad
        }

        /**
         * Plain read without the lock; it stays null until initWithOption is called.
         */
        @JvmStatic
        fun getOption(): DavinciOption? {
            return option
        }

        @JvmStatic
        fun getService(): ResourceService? {
            if (null != service) {
                return service
            }
            synchronized(DavinciRegistry.InstanceLoader) {
                option?.run {
                    try {
                        service = davinciService.newInstance()
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from $davinciService failed!")
                    }
                }
            }
            return service
        }

        @JvmStatic
        fun getDialogFactory(): DialogHelper? {
            if (null != dialogFactory) {
                return dialogFactory
            }
            synchronized(DavinciRegistry.InstanceLoader) {
                option?.run {
                    try {
                        // Inside run, the bare name dialogFactory resolves to the option's member,
                        // so the registry's own field must be qualified with DavinciRegistry to be
                        // assigned.
                        DavinciRegistry.dialogFactory = dialogFactory.newInstance()
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from $dialogFactory failed!")
                    }
                }
            }
            return dialogFactory
        }

        @JvmStatic
        fun getImagePicker(): FragmentNavigator? {
            if (null != imagePicker) {
                return imagePicker
            }
            synchronized(DavinciRegistry.InstanceLoader) {
                option?.run {
                    try {
                        // As in getDialogFactory, the bare imagePicker here is the option's
                        // member, and the error message names that class.
                        DavinciRegistry.imagePicker = imagePicker?.newInstance()
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from $imagePicker failed!")
                    }
                }
            }
            return imagePicker
        }

        @JvmStatic
        fun getSegment(): BitmapFilter? {
            if (null != segment) {
                return segment
            }
            synchronized(DavinciRegistry.InstanceLoader) {
                option?.run {
                    try {
                        segment = segmentClass?.newInstance()
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from $segmentClass failed!")
                    }
                }
            }
            return segment
        }

        @JvmStatic
        fun getStatistic(): AnalyticsTracker? {
            if (null != statistic) {
                return statistic
            }
            synchronized(DavinciRegistry.InstanceLoader) {
                option?.run {
                    try {
                        statistic = statisticClass?.newInstance()
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from $statisticClass failed!")
                    }
                }
            }
            return statistic
        }

        /**
         * Example: after initWithOption(b), the next getService call finds service null and
         * creates a new instance from b.davinciService instead of returning the one built from the
         * earlier option.
         */
        @JvmStatic
        fun initWithOption(option: DavinciOption) {
            synchronized(DavinciRegistry.InstanceLoader) {
                DavinciRegistry.option = option
                DavinciRegistry.segment = null
                DavinciRegistry.statistic = null
                DavinciRegistry.dialogFactory = null
                DavinciRegistry.imagePicker = null
                DavinciRegistry.service = null
                DavinciRegistry.log = null
                DavinciRegistry.ad = null
            }
        }
    }
}
