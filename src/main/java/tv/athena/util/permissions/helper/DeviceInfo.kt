/*
 * Holds the device manufacturer name from Build, lowercased once when the object initializes.
 */
package tv.athena.util.permissions.helper

import android.os.Build

object DeviceInfo {

    private val MANUFACTURER = Build.MANUFACTURER.toLowerCase()

}
