/*
 * Result screen for a file made from a material. newInstance stores the material and path as
 * arguments, and onCreate reads them back. initData then saves a record, shows the file with
 * rounded corners and asks for storage permission before saving. The global layout listener
 * resizes the image view to the file's aspect ratio once. The share overrides fall back to sending
 * the file straight to each app when the base check returns false.
 */
package com.ai.fly.biz.material.edit

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.ViewTreeObserver
import androidx.lifecycle.ViewModelProvider
import com.ai.fly.R
import com.ai.fly.biz.widget.InsShareDialog
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.share.ShareAppChecker
import com.ai.fly.share.ShareHelper
import com.ai.fly.share.ShareIntents
import com.ai.fly.share.FacebookShare
import com.ai.fly.utils.MediaSaver
import com.bi.basesdk.pojo.MaterialItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.FileUtil2
import com.dralavo.commonutil.util.ToastUtil
import permission.PermissionUtil
import java.io.File
import java.io.IOException

//结果图片页
class MaterialImageResultFragment :
    MaterialEditResultBaseFragment(),
    ViewTreeObserver.OnGlobalLayoutListener {
    private val layoutId: Int = R.layout.material_image_result_fragment
    private var materialItem: MaterialItem? = null

    /**
     * Created lazily; onDestroy calls release on it, which creates it at that point if no share
     * used it before.
     */
    private val faceBookShareUtils by lazy {
        FacebookShare(activity)
    }

    /**
     * When null, initData returns before recording, loading or saving anything.
     */
    private var imagePath: String? = null
    private val resultViewModel by lazy { ViewModelProvider(this).get(MaterialEditResultViewModel::class.java) }
    private val insViewModel by lazy { ViewModelProvider(this).get(MaterialLocalVideoResultViewModel::class.java) }
    /**
     * Width divided by height from decodeAspectRatio; 0 means not decoded, and onGlobalLayout then
     * leaves the view unchanged.
     */
    private var aspectRatio: Float = 0f
    /**
     * Blocks a second run of either save path while set.
     */
    private var saving = false
    /**
     * Looked up on every access, so it needs the fragment's view to exist.
     */
    private val mResultImageIv: android.widget.ImageView get() = requireView().findViewById(R.id.mResultImageIv)

    override fun getRootLayoutId(): Int = layoutId

    override fun onShareStarted() {
        val activity = activity ?: return

        // Package names of the apps offered for sharing, passed with the path to
        // ShareIntents.shareToApps.
        val channels = arrayListOf<String>().apply {
            add("com.facebook.katana")
            add("com.whatsapp")
            add("com.facebook.orca")
            add("com.ss.android.ugc.trill")
            add("com.zhiliaoapp.musically")
            add("com.instagram.android")
        }
        ShareIntents.shareToApps(activity, imagePath, channels)
    }

    override fun initData() {
        val path = imagePath ?: return
        materialItem?.let { resultViewModel.saveMaterialRecord(it) }
        // Sets aspectRatio, which onGlobalLayout needs before it can resize the image view.
        decodeAspectRatio()
        Glide.with(this)
            .load(File(path))
            .placeholder(R.drawable.app_bg_default_cover)
            .apply(
                RequestOptions()
                    .transform(
                        CenterCrop(),
                        RoundedCorners(DensityUtil.dp2px(10f))
                    )
            )
            .into(mResultImageIv)

        // Saving starts only when write permission is granted; on denial a dialog shows the
        // storage permission text.
        requestPermission(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            887,
            {
                saveResult()
            }, {
                val message = getString(R.string.permission_storage)
                showPermissionDialog(message)
            })
    }

    override fun initListener() {
        mResultImageIv?.viewTreeObserver?.addOnGlobalLayoutListener(this)
        initShareList(requireView().findViewById(R.id.shareRv))
        // On success the data, cast to a String path, goes to Instagram sharing; on error its
        // message is shown as a toast.
        insViewModel.shareInsStatus.observe(this) {
            if (it.state == LoadState.STATE_SUCCESS) ShareHelper.shareToInstagram(requireActivity(), it.data as String)
            else if (it.state == LoadState.STATE_ERROR) ToastUtil.show(it.msg)
        }
    }

    override fun onShareClick(target: String) {
        materialItem?.let { resultViewModel.reportShareMaterialLog(it.biId, target) }
        // A video goes to Instagram as its marked copy, to the place that the user picks.
        if (target == "Instagram" && imagePath?.endsWith(".mp4") == true && !super.checkInstagramInstalled()) {
            InsShareDialog(requireContext(), { insViewModel.shareToInstagram(imagePath!!) }).show()
        } else {
            super.onShareClick(target)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            materialItem = it.getSerializable("material_item") as MaterialItem?
            imagePath = it.getString("image_path")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        faceBookShareUtils.release()
    }

    override fun onGlobalLayout() {
        // The listener stays registered when it returns here, so a later layout pass tries again.
        if (aspectRatio == 0f) {
            return
        }
        val width = mResultImageIv?.width ?: return

        var newWidth = width
        var newHeight = mResultImageIv?.height ?: return
        // Example with a 1000x800 view: a ratio of 1.5 gives a height of 666 and a width of 1000.
        // A ratio of 0.5 gives a width of 400 and a height of 800.
        if (aspectRatio > 1) {
            // fit to the width
            newHeight = (width / aspectRatio).toInt()
            newWidth = width
        } else if (aspectRatio < 1) {
            // fit to the height, unless that would be wider than the view
            newWidth = (newHeight * aspectRatio).toInt()
            // Example with a 600x1000 view and a ratio of 0.8: 1000 × 0.8 = 800 is wider than 600,
            // so the box becomes 600x750.
            if (newWidth > width) {
                newWidth = width
                newHeight = (width * 1f / aspectRatio).toInt()
            }
        } else {
            // A square file gets a square box as wide as the view.
            newHeight = width
        }
        mResultImageIv.layoutParams.height = newHeight
        mResultImageIv.layoutParams.width = newWidth

        // Removed only after a successful resize, so the view is sized once.
        mResultImageIv?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * When the base check returns false, the file goes straight to Facebook sharing and false is
     * returned. The WhatsApp, TikTok, Instagram and Messenger overrides below follow the same
     * pattern with their own helper.
     */
    override fun checkFacebookInstalled(): Boolean {
        val res = super.checkFacebookInstalled()
        if (res) {
            return true
        }
        imagePath?.let { faceBookShareUtils.share(it, null, null) }
        return false
    }

    override fun checkWhatsAppInstalled(): Boolean {
        val res = super.checkWhatsAppInstalled()
        if (res) {
            return true
        }
        imagePath?.let { ShareHelper.shareToWhatsapp(requireActivity(), it, null) }
        return false
    }

    override fun checkTikTokInstalled(): Boolean {
        val res = super.checkTikTokInstalled()
        if (res) {
            return true
        }
        super.checkTikTokInstalled()
        imagePath?.let { ShareAppChecker.shareToTikTok(requireActivity(), it) }
        return false
    }

    override fun checkInstagramInstalled(): Boolean {
        val res = super.checkInstagramInstalled()
        if (res) {
            return true
        }
        imagePath?.let { ShareHelper.shareToInstagram(requireActivity(), it) }
        return false
    }

    override fun checkMessengerInstalled(): Boolean {
        val res = super.checkMessengerInstalled()
        if (res) {
            return true
        }
        imagePath?.let { ShareHelper.shareToMessenger(requireActivity(), it) }
        return false
    }

    private fun saveResult() {
        // Legacy storage copies the file into the app cache dir and scans it; otherwise the file
        // goes into MediaStore.
        if (PermissionUtil.useLegacyStorage()) {
            saveResultToAlbum()
        } else {
            saveToGallery()
        }
    }

    private fun saveToGallery() {
        if (activity == null || saving) {
            return
        }
        if (saving) {
            return
        }
        saving = true
        // The MediaStore entry keeps the source file's own name.
        MediaSaver.saveToMediaStore(imagePath, File(imagePath).name, "android_ten_media")
    }

    private fun saveResultToAlbum() {
        val path = imagePath ?: return
        if (activity == null || saving) {
            return
        }
        // The copy target is the app cache dir named result_video; a missing source file or target
        // dir ends the save with a toast.
        val targetFile = AppCacheFileUtil.getCacheDir("result_video")
        if (!File(path).exists() || targetFile == null || !targetFile.exists()) {
            ToastUtil.show(R.string.str_save_image_fail)
            return
        }

        saving = true
        // Example: a path ending in .jpg gives the app name, an underscore, biName, an underscore,
        // the current millis and then .jpg.
        val fileName = buildFileName(path)
        val newFile = File(targetFile, fileName)
        try {
            FileUtil2.copyFile(File(path), newFile)
            // Both the copied file and its folder are scanned so they show up in media apps.
            FileUtil2.notifyMediaScan(requireActivity(), newFile)
            FileUtil2.notifyMediaScan(requireActivity(), targetFile)
        } catch (e: IOException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            // Cleared on failure so the user can try to save again.
            saving = false
            ToastUtil.show(R.string.str_save_image_fail)
            return
        }
        if (saving) {
            return
        }
        saving = true
        var toPublicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        if (toPublicDir == null || !toPublicDir.exists() || !toPublicDir.isDirectory) {
            toPublicDir = File("${Environment.getExternalStorageDirectory().absolutePath}${File.separator}${Environment.DIRECTORY_DCIM}")
        }
        if (toPublicDir.exists() && toPublicDir.isDirectory) {
            val fromCameraDir = File(toPublicDir, "Camera")
            try {
                activity?.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(File(path))
                    )
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(context, arrayOf(fromCameraDir.absolutePath), null, null)
                } else {
                    activity?.sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            Uri.fromFile(fromCameraDir)
                        )
                    )
                }
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } else {
            if (!toPublicDir.exists()) {
                ToastUtil.show(R.string.str_save_image_fail)
            } else {
                ToastUtil.show(R.string.str_save_image_fail)
            }
        }
    }

    /**
     * Needs materialItem to be set and the path to contain a dot, because substring of a
     * lastIndexOf result of -1 throws.
     */
    private fun buildFileName(filePath: String) =
        getString(R.string.app_name) + "_" +
                materialItem!!.biName + "_" +
                System.currentTimeMillis() + filePath.substring(
            filePath.lastIndexOf(".")
        )

    private fun decodeAspectRatio() {
        imagePath?.let { path ->
            val options = BitmapFactory.Options()
            // Reads only the size header, so no bitmap is allocated. If decoding fails, both sizes
            // are -1 and the ratio becomes 1, which gives a square box.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            aspectRatio = options.outWidth * 1f / options.outHeight
        }
    }

    companion object {
        /**
         * 创建result fragment，返回的就是这个实例
         */
        @JvmStatic
        fun newInstance(
            materialItem: MaterialItem?,
            imagePath: String?,
        ): MaterialImageResultFragment {
            // The argument keys must match the ones onCreate reads.
            val fragment = MaterialImageResultFragment()
            val args = Bundle()
            args.putSerializable("material_item", materialItem)
            args.putString("image_path", imagePath)
            fragment.arguments = args
            return fragment
        }
    }
}
