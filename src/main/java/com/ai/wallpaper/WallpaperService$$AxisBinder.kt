/*
 * Supplies the object behind the WallpaperService interface, building a new VideoWallpaperService
 * on each buildAxisPoint call and ignoring the class argument.
 */
package com.ai.wallpaper

import app.wallpaper.VideoWallpaperService

import tv.athena.core.axis.AxisProvider

class `WallpaperService$$AxisBinder` : AxisProvider<WallpaperService> {
    override fun buildAxisPoint(clazz: Class<WallpaperService>): WallpaperService {
        return VideoWallpaperService()
    }
}
