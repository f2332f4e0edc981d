/*
 * Sets a local video as wallpaper: each setter calls WallpaperUtils.init, then
 * VideoConfig2.setVideoWallpaper with the path and a volume rate, and the two-argument form takes
 * that rate from VideoConfig2.getDefaultScale(); getVideoOptionWH separately shrinks a crop size.
 */
package app.wallpaper

import android.content.Context
import com.ai.wallpaper.WallpaperService
import com.ai.wallpaper.util.WallpaperUtils
import com.ai.wallpaper.util.VideoConfig2
import com.dralavo.log.Logger
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = WallpaperService::class)
class VideoWallpaperService : WallpaperService {
    override fun init(context: Context) {
        WallpaperUtils.init(context)
    }

    override fun setVideoWallpaper(context: Context, videoLocalPath: String) {
        WallpaperUtils.init(context)
        setVideoWallpaper(context, videoLocalPath, VideoConfig2.getDefaultScale())
    }

    override fun setVideoWallpaper(context: Context, videoLocalPath: String, volumeRate: Float) {
        WallpaperUtils.init(context)
        VideoConfig2.setVideoWallpaper(context, videoLocalPath, volumeRate)
    }

    override fun getVideoOptionWH(w: Int, h: Int): Array<Int> {
        Logger.info(" setWallpaper crop real w = $w, h = $h")
        var finalW = w
        var finalH = h
        // Each positive side shrinks to 90% and is truncated, so 1080x1920 gives 972x1728.
        if (w > 0) {
            finalW = (w * .9).toInt()
        }
        if (h > 0) {
            finalH = (h * .9).toInt()
        }
        // If either side ends up zero or negative, both sides reset to 554x960, for example w=0,
        // or w=1, since 0.9 truncates to 0.
        if (finalW <= 0 || finalH <= 0) {
            finalW = 554
            finalH = 960
        }
        Logger.info(" setWallpaper crop final w = $finalW, h = $finalH")
        return arrayOf(finalW, finalH)
    }
}
