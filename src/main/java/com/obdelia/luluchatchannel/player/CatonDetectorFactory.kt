/*
 * Keeps one CatonDetector per Long id in a shared map. A detector is created on the first request
 * for its id and dropped on removal. Each detector pairs a CatonHistory, made of two growing Long
 * lists, with one CatonResult holding three numeric fields. Callers fill both themselves.
 */
package com.obdelia.luluchatchannel.player

import android.util.Log
import androidx.annotation.Keep

object CatonDetectorFactory {

    /**
     * This is a plain HashMap inside a singleton, so access to it is not synchronized.
     */
    private var detectors: MutableMap<Long, CatonDetector> = HashMap()

    class CatonResult {
        var avgCartonTime = 0
        var avgSpeed: Long = 0
        var catonTimeStamp: Long = 0
        override fun toString(): String {
            return "CatonResultBean{" +
                    "avgCartonTime=" + avgCartonTime +
                    ", avgSpeed=" + avgSpeed +
                    ", catonTimeStamp=" + catonTimeStamp +
                    '}'
        }
    }

    class CatonHistory {
        val caton = mutableListOf<Long>()
        val bitrate = mutableListOf<Long>()
    }

    @Keep
    class BitrateLevelBean(var bitRateLevel: Long, var speedLevel: Long)

    class CatonDetector {
        val catonHistory = CatonHistory()
        val catonResult = CatonResult()
    }

    /**
     * Returns the stored detector for id, or creates, stores and returns a new one. Repeated calls
     * with the same id therefore share one instance until it is removed.
     */
    fun getCatonDetector(id: Long): CatonDetectorFactory.CatonDetector? {
        Log.i("CatonDetectorFactory", "getCatonDetector id =$id")
        return if (detectors[id] != null) {
            detectors[id]
        } else {
            val catonDetector = CatonDetector()
            detectors[id] = catonDetector
            catonDetector
        }
    }

    /**
     * Removing an id that was never stored does nothing.
     */
    fun removeCatonDetector(id: Long) {
        if (detectors[id] == null) {
            return
        }
        detectors.remove(id)
    }

}
