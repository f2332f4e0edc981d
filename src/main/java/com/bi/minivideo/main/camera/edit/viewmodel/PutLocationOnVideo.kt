/*
 * Writes a Location's latitude and longitude from LocationHelper onto the given LocalVideo as
 * strings. Nothing is saved here, so the caller must persist the video.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import android.location.Location
import com.bi.basesdk.location.LocationHelper
import com.bi.minivideo.opt.LocalVideo

class PutLocationOnVideo(private val curLocalVideo: LocalVideo) : (Location) -> Unit {
    override fun invoke(location: Location) {
        curLocalVideo.locationLatitude = LocationHelper.getLatitude(location).toString()
        curLocalVideo.locationLongitude = LocationHelper.getLongitude(location).toString()
    }
}
