/*
 * Presents share targets, save and copy-link actions for one moment, leaving all the work to
 * VideoShareBottomViewModel. A tap only records a share type through selectShareType. The actual
 * share happens when downloadStatus later delivers a success with a file path, and
 * onDownloadStatus routes it by viewModel.shareType. Instagram takes a second step: the first call
 * passes just the path, and the shareInsStatus observer finishes with the exported file. Leaving
 * the view cancels any download in progress.
 */
package com.ai.fly.video.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.video.R
import com.dralavo.commonutil.util.ToastUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The share sheet of a moment: the apps to share the video to (each share downloads the video
 * first; Instagram gets a watermarked copy), saving it to the gallery (DCIM) and copying its URL.
 */
class VideoShareBottomDialogFragment : BottomSheetDialogFragment() {

    companion object {
        private const val TAG = "VideoShareBottomDialogFragment"
        private const val KEY_ENTER_FROM = "key_enter_from"
        private const val KEY_MOMENT = "key_moment"

        /** Share targets in the order shown, with the share type each selects. */
        val TARGETS = linkedMapOf("Facebook" to 5, "WhatsApp" to 6, "Instagram" to 7, "Messenger" to 8, "Tiktok" to 9, "Other" to 11)
        /**
         * Save is not in TARGETS, so it appears in no list row and is never reported as a share.
         */
        const val TYPE_SAVE = 12

        @JvmStatic
        fun show(fm: FragmentManager, enterFrom: String, moment: MomentWrap): VideoShareBottomDialogFragment {
            // The inputs travel in arguments, so a recreated fragment reads them again in
            // onViewCreated.
            val dialog = VideoShareBottomDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ENTER_FROM, enterFrom)
                    putSerializable(KEY_MOMENT, moment)
                }
            }
            dialog.show(fm, TAG)
            return dialog
        }
    }

    private val viewModel by lazy { ViewModelProviders.of(this).get(VideoShareBottomViewModel::class.java) }
    private var enterFrom = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.video_share_bottom_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enterFrom = arguments?.getString(KEY_ENTER_FROM) ?: ""
        viewModel.moment = arguments?.getSerializable(KEY_MOMENT) as? MomentWrap
        val adapter = VideoShareAdapter(requireActivity())
        // Positions index the adapter's list, which holds the TARGETS keys in insertion order;
        // position 2 is Instagram, type 7.
        adapter.setOnItemChildClickListener { _, _, position -> onTargetClick(adapter.data[position]) }
        view.findViewById<RecyclerView>(R.id.shareRv).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
        }
        adapter.setList(TARGETS.keys.toList())
        view.findViewById<View>(R.id.saveTv).setOnClickListener { viewModel.selectShareType(TYPE_SAVE) }
        view.findViewById<View>(R.id.copyLinkTv).setOnClickListener { viewModel.copyVideoUrl() }
        // Observers are tied to the view's lifecycle, so a rebuilt view does not stack duplicate
        // observers.
        viewModel.downloadStatus.observe(viewLifecycleOwner, Observer { onDownloadStatus(it) })
        viewModel.saveResult.observe(viewLifecycleOwner, Observer {
            // A null result, or a first value of false, shows the failure toast.
            ToastUtil.showToast(if (it?.first == true) R.string.str_save_success else R.string.str_save_image_fail)
        })
        viewModel.shareInsStatus.observe(viewLifecycleOwner, Observer { onInstagramExport(it) })
        viewModel.copySuccess.observe(viewLifecycleOwner, Observer { if (it == true) ToastUtil.showToast(R.string.feed_link_copied) })
    }

    private fun onTargetClick(target: String) {
        // A name missing from TARGETS returns without changing the type.
        viewModel.selectShareType(TARGETS[target] ?: return)
    }

    /** The downloaded video goes where the chosen share type says. */
    private fun onDownloadStatus(state: LoadState?) {
        if (state?.state == LoadState.STATE_ERROR) {
            ToastUtil.showToast(R.string.str_video_download_fail_please_retry)
            return
        }
        // A loading or other non-success state, or data that is not a String, ends here with
        // nothing done.
        val path = (state?.data as? String)?.takeIf { state.state == LoadState.STATE_SUCCESS } ?: return
        val activity = activity
        val moment = viewModel.moment
        // A type that matches no branch does nothing here but is still reported below, with an
        // empty name.
        when (viewModel.shareType) {
            TYPE_SAVE -> viewModel.saveVideoToDcim(path, enterFrom)
            5 -> viewModel.shareToFacebook(activity, path, null)
            6 -> viewModel.shareToWhatsapp(activity, path, null)
            7 -> viewModel.shareToInstagram(path)
            8 -> viewModel.shareToMessenger(activity, path)
            9 -> viewModel.shareToTikTok(activity, path)
            11 -> viewModel.shareToOtherApp(activity, path)
        }
        if (viewModel.shareType != TYPE_SAVE) {
            // Looks the name up in reverse: a shareType of 6 gives WhatsApp.
            viewModel.reportShare(moment, TARGETS.entries.firstOrNull { it.value == viewModel.shareType }?.key ?: "")
        }
    }

    /** Instagram gets the watermarked copy once its export is done. */
    private fun onInstagramExport(state: LoadState?) {
        when (state?.state) {
            // The exported file path is expected as a String; anything else returns without
            // sharing.
            LoadState.STATE_SUCCESS -> viewModel.shareToInstagram(activity, state.data as? String ?: return)
            LoadState.STATE_ERROR -> ToastUtil.showToast(R.string.share_error)
        }
    }

    override fun onDestroyView() {
        // Cancels the download whenever the view goes, including when the dialog is dismissed
        // mid-download.
        viewModel.cancelDownload()
        super.onDestroyView()
    }
}
