/*
 * Crops an image read from an input Uri and writes the result to the file path of an output Uri,
 * for a fragment that starts it and waits for a result. The launcher packs both Uris and a
 * CropOption into the intent, and onCreate reads them back. initViews loads the image and wires
 * the buttons. Tapping done runs one crop coroutine at a time: it shows a loading dialog, takes
 * the cropped bitmap, scales and compresses it on the IO dispatcher, sets RESULT_OK and finishes.
 */
package com.ai.material.videoeditor3.ui.cropper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.log2.debugDefault
import app.log2.debugf
import app.log2.errorWithThrowable
import app.log2.info
import com.ai.material.videoeditor3.R
import com.dralavo.commonutil.thread.ThreadUtil
import com.theartofdev.edmodo.cropper.CropImageView
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.widget.ButtonTouchListener
import com.yy.bi.videoeditor.widget.VeCommonLoadingDialog
import java.io.FileOutputStream
import java.io.Serializable
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class VEImageCropperActivity : AppCompatActivity() {

    companion object Launcher {
        /**
         * Launches nothing when the fragment is null or has no context. The result comes back to
         * that fragment's onActivityResult under requestCode. The extra keys must match the ones
         * onCreate reads.
         */
        fun start(fragment: Fragment?, inputUri: Uri, outputUri: Uri, option: CropOption?, requestCode: Int) {
            if (fragment == null) {
                return
            }
            if (fragment.context == null) {
                return
            }

            debugf(
                "VEImageCropperActivity",
                "start inputUri=%s,outputUri=%s",
                inputUri.toString(),
                outputUri.toString()
            )
            Intent(fragment.context, VEImageCropperActivity::class.java).let {intent ->
                intent.putExtra("INPUT_URI", inputUri)
                intent.putExtra("OUTPUT_URI", outputUri)
                intent.putExtra("OPTION", option)
                fragment.startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * Serializable so it can travel as an intent extra. The value -1 means unset: the aspect ratio
     * and the resize each apply only when both of their values are above zero.
     */
    class CropOption : Serializable {
        var aspectX:Int = -1
        var aspectY:Int = -1
        var outputX:Int = -1
        var outputY:Int = -1
        /**
         * A value outside the three constants falls back to PNG in saveCropBitmap.
         */
        var outputFormat: Int = OUTPUT_FORMAT_PNG
        companion object {
            const val OUTPUT_FORMAT_PNG = 1;
            const val OUTPUT_FORMAT_JPG = 2
            const val OUTPUT_FORMAT_WEBP = 3
        }
    }

    private lateinit var inputUri: Uri
    private lateinit var outputUri: Uri
    private lateinit var mOption: CropOption

    private lateinit var cropImageView: CropImageView
    private lateinit var closeView: ImageView
    private lateinit var doneView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.video_editor_3_image_cropper_activity)

        // A missing Uri fails the !! check and throws. A null or wrong-typed option fails the cast
        // and throws. Either way the activity finishes with no result set, so the caller gets the
        // default RESULT_CANCELED and the lateinit fields are never read.
        try {
            inputUri = intent.getParcelableExtra("INPUT_URI")!!
            outputUri = intent.getParcelableExtra("OUTPUT_URI")!!
            mOption = intent.getSerializableExtra("OPTION") as CropOption
        } catch (e: Exception) {
            finish()
            return
        }

        info("VEImageCropperActivity", "onCreate mInputUri=$inputUri, mOutputUri=$outputUri")

        initViews()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        closeView = findViewById(R.id.ve_image_crop_close)
        doneView = findViewById(R.id.ve_image_crop_done)
        cropImageView = findViewById(R.id.cropImageView)

        cropImageView.setImageUriAsync(inputUri, ThreadUtil.executor())
        cropImageView.setShowProgressBar(true)

        // One listener instance is shared by both buttons.
        val viewOnTouchListener = ButtonTouchListener()

        closeView.setOnTouchListener(viewOnTouchListener)
        doneView.setOnTouchListener(viewOnTouchListener)

        closeView.setOnClickListener {
            finish()
        }

        doneView.setOnClickListener {
            requestCrop()
        }

        // With aspectX=16 and aspectY=9 the crop frame is locked to 16:9. Otherwise the frame
        // stays free.
        if(mOption.aspectX > 0 && mOption.aspectY > 0){
            cropImageView.setAspectRatio(mOption.aspectX, mOption.aspectY)
        }
    }

    private var cropJob: Job? = null
    private fun requestCrop() {
        info("VEImageCropperActivity", "preDoCrop begin")
        // A tap while the previous crop job is still active is ignored, so only one save runs at a
        // time.
        val lastJob = cropJob
        if (lastJob?.isActive == true) {
            // 用户点得太快了，会重复执行
            debugDefault("VEImageCropperActivity", "cropJob isActive")
            return
        }

        // Launched in lifecycleScope, so destroying the activity cancels the job. Cancellation is
        // caught before the generic handler, so it shows no failure toast.
        cropJob = lifecycleScope.launch(Dispatchers.Main) {
            try {
                showProgressDialog()
                // When croppedImage is null, a failure toast appears and the activity stays open
                // for another try.
                val cropped = cropImageView.croppedImage
                if (cropped != null) {
                    saveCropBitmap(cropped)
                    // The result is set only after the file has been written. The finally block
                    // then dismisses the dialog on every path.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    debugDefault("VEImageCropperActivity", "preDoCrop cropped == null")
                    AppServices.instance().toastService().showToast(R.string.video_editor_crop_image_fail)
                }
            } catch (e: CancellationException) {
                debugDefault("VEImageCropperActivity", "doCrop abort. cancel by user.")
            } catch (e: Exception) {
                errorWithThrowable("VEImageCropperActivity", "doCrop failed", e)
                AppServices.instance().toastService().showToast(R.string.video_editor_crop_image_fail)
            } finally {
                dismissProgressDialog()
            }
        }
    }

    /**
     * Lazy, so the dialog is created only on the first crop.
     */
    private val progressDialog: VeCommonLoadingDialog by lazy {
        VeCommonLoadingDialog()
    }

    //保存图片
    private suspend fun saveCropBitmap(cropped:Bitmap) = withContext(Dispatchers.IO) {
        val startTme = System.currentTimeMillis()
        var dstBitmap = cropped

        val option = mOption
        // With outputX=512 and outputY=512 the bitmap is stretched to exactly 512x512, whatever
        // the crop's aspect, without filtering.
        if (option.outputX > 0 && option.outputY > 0) {
            //重设大小
            dstBitmap = Bitmap.createScaledBitmap(cropped, option.outputX, option.outputY, false)
        }

        val compressFormat: Bitmap.CompressFormat = when (mOption.outputFormat) {
            CropOption.OUTPUT_FORMAT_PNG -> Bitmap.CompressFormat.PNG
            CropOption.OUTPUT_FORMAT_JPG -> Bitmap.CompressFormat.JPEG
            CropOption.OUTPUT_FORMAT_WEBP -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.PNG
        }
        // Quality 95 applies to JPEG and WEBP. PNG is lossless and ignores it.
        FileOutputStream(outputUri.path).use { os ->
            dstBitmap.compress(compressFormat, 95, os)
        }

        // 强制等待至 1s，不能太快了，用户感知不好
        val cost = System.currentTimeMillis() - startTme
        // If saving took 300 ms, this sleeps 700 ms so the dialog stays up at least one second.
        // The sleep runs on the IO dispatcher, not the main thread.
        if (cost < 1000) {
            SystemClock.sleep(1000 - cost)
        }
    }

    private fun showProgressDialog() {
        // Skipped while finishing. Any exception from showing the dialog is printed and swallowed,
        // so the crop still goes ahead.
        if (isFinishing) {
            return
        }

        try {
            progressDialog.setMessage(getString(R.string.video_editor_progress_wait))
            progressDialog.show(this, "ve image loading progress")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dismissProgressDialog() {
        // Guarded so the finally block can call this whether or not the dialog was shown.
        if (progressDialog.showsDialog) {
            progressDialog.dismiss()
        }
    }
}
