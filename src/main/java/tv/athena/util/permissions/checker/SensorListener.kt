/*
 * A sensor event listener whose accuracy and reading callbacks both return without touching the
 * sensor or the event.
 */
package tv.athena.util.permissions.checker

import android.hardware.Sensor
import android.hardware.SensorEvent

/** 传感器状态监听
 */
class SensorListener: android.hardware.SensorEventListener {

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent) {
    }

}
