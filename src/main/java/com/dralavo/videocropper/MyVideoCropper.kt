package com.dralavo.videocropper

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.log2.debugDefault
import app.log2.info
import com.google.gson.Gson
import com.ycloud.api.process.IMediaListener
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import tv.athena.util.common.FileUtils

class MyVideoCropper{
    private val processor = VideoProcessor()
    var listener : CropListener? = null

    private var job: Job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * The scope's job is cancelled for good, so coroutines launched by any later startCrop call on
     * this instance are cancelled at once.
     */
    fun cancel() {
        processor.cancel()
        scope.cancel()
    }

    fun release() {
        cancel()
        processor.release()
    }

    /**
     * Cuts the video to the given time range, then crops and scales the cut part.
     *
     * @param videoPath        source video path
     * @param startTimeSeconds start time by seconds
     * @param durationSeconds  duration by seconds
     * @param cropRect         crop rect
     * @param videoWidth       output width, made even if odd
     * @param videoHeight      output height, made even if odd
     * @param bitRate          video bit rate of the cut step
     * @param outputPath       output video path
     */
    fun startCrop(
        videoPath: String?, startTimeSeconds: Float, durationSeconds: Float,
        cropRect: Rect, videoWidth: Int, videoHeight: Int,
        bitRate: Int, outputPath: String,
    ) {
        var srcVideoWidth = videoWidth
        var srcVideoHeight = videoHeight
        // An odd output size drops by one, e.g. 721 becomes 720, before it is used as the scale
        // target.
        if (srcVideoWidth % 2 == 1) {
            Log.i("MyVideoCropper", "startCrop: width not divisible by 2 ($srcVideoWidth), will be fix.")
            srcVideoWidth--
        }
        if (srcVideoHeight % 2 == 1) {
            Log.i("MyVideoCropper", "startCrop: height not divisible by 2 ($srcVideoHeight), will be fix.")
            srcVideoHeight--
        }

        // crop & cut
        val suffixStartIndex = outputPath.lastIndexOf(".")
        // The temp name is built around the last dot, so "out.mp4" becomes "out_temp_.mp4".
        // outputPath must contain a dot, or substring(0, -1) throws.
        val tempVideoFilePath = outputPath.substring(0, suffixStartIndex) + "_temp_" + outputPath.substring(suffixStartIndex)
        // With -ss before -i the input is seeked. -c copy copies the streams, so this step does
        // not re-encode.
        val cutCmd = String.format(
            Locale.US,
            "ffmpeg -ss %f -i \"%s\" -t %f -preset ultrafast -r 30 -b:v %d -strict 2 -bf 0 -c copy -y \"%s\"",
            startTimeSeconds, videoPath, durationSeconds,
            bitRate, tempVideoFilePath
        )
        // Crops a width:height region at left:top from the cut part, then scales it to the even
        // output size.
        val cropCmd = String.format(
            Locale.US,
            "ffmpeg -i \"%s\" -vf \"crop=%d:%d:%d:%d,scale=w=%d:h=%d\" -preset ultrafast "
                    + "-max_muxing_queue_size 9999 -y \"%s\"",
            tempVideoFilePath,
            cropRect.width(), cropRect.height(), cropRect.left, cropRect.top, srcVideoWidth, srcVideoHeight,
            outputPath
        )
        info("MyVideoCropper", "crop: $cropCmd")

        // The steps run in order on one IO coroutine. The crop reads the temp file the cut wrote,
        // and the temp file is deleted only after both steps have run.
        scope.launch(Dispatchers.IO) {
            // Each execute ends with its own onEnd, so only the second one (after the crop step)
            // is passed on to the listener.
            processor.setMediaListener(StepCompletionListener(2, listener))
            processor.execute(cutCmd)
            processor.execute(cropCmd)
            FileUtils.deleteFile(tempVideoFilePath)
        }
    }

    /**
     * Cuts the video to the given time range.
     *
     * @param videoPath        source video path
     * @param startTimeSeconds start time by seconds
     * @param durationSeconds  duration by seconds
     * @param bitRate          video bit rate
     * @param outputPath       output video path
     */
    fun startCrop(videoPath: String?, startTimeSeconds: Int, durationSeconds: Int, bitRate: Int, outputPath: String?) {
        // cut
        val cmd = String.format(
            Locale.US,
            "ffmpeg -i \"%s\" -ss %d -t %d -r 30 -preset ultrafast -b:v %d -bf 0 -strict 2 -y \"%s\"",
            videoPath, startTimeSeconds, durationSeconds,
            bitRate, outputPath
        )
        debugDefault("MyVideoCropper", "crop: $cmd")

        scope.launch(Dispatchers.IO) {
            processor.setMediaListener(MainThreadListener(listener))
            processor.execute(cmd)
        }
    }

    /**
     * Crops and scales the whole video in one re-encoding step, with no cut.
     */
    fun startCrop(videoPath: String?, cropRect: Rect, videoWidth: Int, videoHeight: Int, bitRate: Int, outputPath: String?) {
        var srcVideoWidth = videoWidth
        var srcVideoHeight = videoHeight
        if (srcVideoWidth % 2 == 1) {
            Log.i("MyVideoCropper", "startCrop: width not divisible by 2 ($srcVideoWidth), will be fix.")
            srcVideoWidth--
        }
        if (srcVideoHeight % 2 == 1) {
            Log.i("MyVideoCropper", "startCrop: height not divisible by 2 ($srcVideoHeight), will be fix.")
            srcVideoHeight--
        }
        val cmd = String.format(
            Locale.US,
            "ffmpeg -i \"%s\" -vf \"crop=%d:%d:%d:%d,scale=w=%d:h=%d\"" + " -r 30 -bf 0 -preset ultrafast -b:v %d -strict 2 -y \"%s\"",
            videoPath,
            cropRect.width(), cropRect.height(), cropRect.left, cropRect.top, srcVideoWidth, srcVideoHeight,
            bitRate, outputPath
        )
        debugDefault("MyVideoCropper", "crop: $cmd")

        scope.launch(Dispatchers.IO) {
            processor.setMediaListener(MainThreadListener(listener))
            processor.execute(cmd)
        }
    }

    // Reports the end only after all steps have finished.
    class StepCompletionListener(val total : Int, listener: CropListener?) : MainThreadListener(listener) {
        var count = 0
        override fun onEnd() {
            // count is never reset. A new listener is made per call, and onEnd calls beyond total
            // notify nothing.
            if(++count == total){
                notifyEnd()
            }
        }

        override fun onProgress(percent: Float) {
            notifyProgress(percent / 2)
        }
    }

    open class MainThreadListener(var listener: CropListener?) : IMediaListener {
        private val handler = Handler(Looper.getMainLooper())

        fun notifyError(errorCode: Int, msg: String) {
            if (listener != null) {
                // listener is read again when the post runs, so a listener cleared in between gets
                // no callback.
                handler.post { listener?.onError(errorCode, msg) }
            }
        }

        fun notifyExtraInfo(errorCode: Int, msg: String) {
            if (listener != null) {
                handler.post { listener?.onExtraInfo(errorCode, msg) }
            }
        }

        fun notifyEnd() {
            if (listener != null) {
                handler.post { listener?.onEnd() }
            }
        }

        fun notifyProgress(progress: Float) {
            if (listener != null) {
                // Progress is passed on as given. The two-step job halves it per step before
                // it gets here.
                handler.post { listener?.onProgress(progress) }
            }
        }

        override fun onError(errorCode: Int, msg: String) {
            val errorMap = HashMap<String?, String?>()
            errorMap["type"] = errorCode.toString()
            errorMap["msg"] = msg
            // "error" is "0" for errors and "1" for extra info, so both can travel as the same
            // JSON shape.
            errorMap["error"] = "0"
            val error = Gson().toJson(errorMap)
            notifyError(errorCode, error)
        }

        override fun onExtraInfo(arg: Int, msg: String) {
            val msgMap = HashMap<String?, String?>()
            msgMap["type"] = arg.toString()
            msgMap["msg"] = msg
            msgMap["error"] = "1"
            val info = Gson().toJson(msgMap)
            notifyExtraInfo(arg, info)
        }

        override fun onEnd() {
            notifyEnd()
        }

        override fun onProgress(percent: Float) {
            notifyProgress(percent)
        }
    }

    interface CropListener {
        fun onEnd()
        fun onError(errorCode: Int, msg: String?)

        fun onExtraInfo(arg: Int, msg: String?)
        fun onProgress(progress: Float)
    }

    companion object {
        private const val TAG = "MyVideoCropper"
    }
}
