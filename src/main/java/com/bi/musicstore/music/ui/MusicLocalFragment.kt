/*
 * Shows the device's music tracks in a RecyclerView once storage read permission is granted, and
 * passes a clipped track back through the host activity. onViewCreated builds the adapters first,
 * then wires the header and LiveData observers, and only then asks for permission, so the
 * observers exist before the permission result starts loading. Each loaded list feeds the main
 * adapter and, when the upload footer exists, the upload adapter filtered against the
 * uploaded-music service. Upload progress drives one shared progress dialog that is created on
 * demand and dropped with the view.
 */
package com.bi.musicstore.music.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.PermissionChecker
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.adapter.LocalMusicAdapter
import com.bi.musicstore.music.ui.adapter.LocalMusicUploadAdapter
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstore.music.ui.vm.MusicLocalViewModel
import com.bi.musicstore.music.ui.vm.MusicUploadViewModel
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.bi.musicstore.music.utils.MSLoadStatus
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.bi.musicstorewrapper.IUploadedMusicService
import com.dralavo.widget.MultiStatusView
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo
import tv.athena.util.toast.ToastHelper

/**
 * Lists on-device music with a tapping header on top, and opens a clip dialog for a chosen track;
 * the host activity must be an MSBaseActivity. With the store's upload entry, the tracks not uploaded yet follow
 * the list, each with its upload button.
 */
class MusicLocalFragment : MSBaseFragment() {

    /**
     * Publishes the local track list through localMusicListLiveData; loading starts only from the
     * permission result.
     */
    private val mViewModel by viewModels<MusicLocalViewModel>()

    private var mAdapter: LocalMusicAdapter? = null

    /**
     * Runs uploads and reports START, LOADING and final states through postLoadStatus, which
     * onUploadStatus renders.
     */
    private val mUploadViewModel by viewModels<MusicUploadViewModel>()

    /**
     * Stays null unless the launch option enables the upload entry, so every use goes through a
     * safe call.
     */
    private var mUploadAdapter: LocalMusicUploadAdapter? = null

    /**
     * Created on the first upload status and cleared in onDestroyView, so a later view builds a
     * new one against its own context.
     */
    private var mUploadDialog: MSProgressDialog? = null

    /**
     * Done passes the chosen start time and clip length to the host activity's returnResult; close
     * does nothing and leaves the list open.
     */
    private val mOnMusicActionListener = object : OnMusicActionListener {
        override fun onMusicActionDone(item: MusicItem, startTime: Int, clipDurationS: Int) {
            (activity as MSBaseActivity?)?.returnResult(item, startTime, clipDurationS)
        }

        override fun onMusicActionClose(item: MusicItem, clipDurationS: Int) {
        }
    }

    private var visibleToUser = false

    /**
     * The answer arrives in onRequestPermissionsResult, which either starts loading or shows the
     * error state.
     */
    private fun initData() {
        requestPermissions(arrayOf("android.permission.READ_EXTERNAL_STORAGE"), PERMISSION_CODE)
    }

    /**
     * Must run after initViews, because the header is added to mAdapter and a null adapter would
     * skip it without notice.
     */
    private fun initListeners() {
        val headerView = LayoutInflater.from(requireContext()).inflate(R.layout.music_store_item_local_header, null)
        mAdapter?.addHeaderView(headerView)
        headerView.setOnClickListener {
            activity?.apply {
                MSServices.bizService?.clickVideoToMusic(this, MSServices.launchOption)
            }
        }

        // An empty list shows the empty-state view; a non-empty list hides it and refreshes both
        // adapters from the same data.
        mViewModel.localMusicListLiveData.observe(viewLifecycleOwner, object : Observer<List<MusicItem>> {
            override fun onChanged(data: List<MusicItem>) {

                requireView().findViewById<MultiStatusView>(R.id.multiStatusView)?.apply {
                    if (data.isEmpty()) {
                        this.setEmptyText(R.string.music_store_local_no_data)
                        this.status = 0
                        this.visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<MultiStatusView>(R.id.multiStatusView)?.apply {
                            this.status = 0
                        }
                        this.visibility = View.GONE
                        mAdapter?.setList(data)
                        mUploadAdapter?.setList(notUploaded(data))
                    }
                }
            }
        })
        mUploadViewModel.postLoadStatus.observe(viewLifecycleOwner) { onUploadStatus(it) }
    }

    /**
     * Keeps items whose musicPath is not among the uploaded service's paths; if the service is
     * absent the uploaded set is empty and every item is kept. Example: local paths a, b, c with b
     * uploaded gives a, c.
     */
    private fun notUploaded(data: List<MusicItem>): List<MusicItem> {
        val uploaded = Axis.getService(IUploadedMusicService::class.java)?.getAllMusicList().orEmpty().map { it.musicPath }
        return data.filter { it.musicPath !in uploaded }
    }

    /**
     * fresh records whether this call created the dialog, so a LOADING status that arrives without
     * a START still shows it before setting progress. Progress is scaled from a fraction: 0.42
     * becomes 42.
     */
    private fun onUploadStatus(status: MSLoadStatus<Any>) {
        val fresh = mUploadDialog == null
        val dialog = mUploadDialog ?: MSProgressDialog(requireContext()).also { mUploadDialog = it }
        when (status.status) {
            MSLoadStatus.START -> dialog.show()
            MSLoadStatus.LOADING -> {
                if (fresh) dialog.show()
                dialog.setProgress((status.progress * 100).toInt())
            }
            else -> {
                dialog.dismiss()
                if (status.status == MSLoadStatus.ERROR) ToastHelper.showMessage(status.message.orEmpty())
                mUploadAdapter?.setList(notUploaded(mAdapter?.data.orEmpty()))
            }
        }
    }

    /**
     * The clip listener is the only route into onMusicClip; the cast requires the host to be an
     * MSBaseActivity.
     */
    private fun initViews() {
        mAdapter = LocalMusicAdapter(activity as MSBaseActivity, object : OnMusicClipListener {
            override fun onClipClick(musicItem: MusicItem) {
                onMusicClip(musicItem)
            }
        })
        // The upload list is a nested RecyclerView set as the main adapter's footer, so it follows
        // the local tracks; nested scrolling is off so the outer list does the scrolling.
        if (MSServices.launchOption?.showUploadEntry == true) {
            val uploadAdapter = LocalMusicUploadAdapter().also { mUploadAdapter = it }
            // Tapping a row toggles its playback; a child view click uploads that row's item.
            uploadAdapter.setOnItemClickListener { _, _, position -> uploadAdapter.togglePlayState(uploadAdapter.data[position]) }
            uploadAdapter.setOnItemChildClickListener { _, _, position -> mUploadViewModel.uploadMusic(uploadAdapter.data[position]) }
            mAdapter?.addFooterView(RecyclerView(requireContext()).apply {
                layoutManager = LinearLayoutManager(context)
                isNestedScrollingEnabled = false
                adapter = uploadAdapter
            })
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Ignores rapid repeat taps and tracks without a path; the tag check keeps a second clip
     * dialog from opening while one is shown. Clip length defaults to 20 seconds when the launch
     * option gives none.
     */
    private fun onMusicClip(musicItem: MusicItem) {
        if (MusicStoreUtils.isFastClick()) {
            return
        }
        if (!musicItem.musicPath.isNullOrEmpty()) {
            if (childFragmentManager.findFragmentByTag("MusicClipComponent") == null) {
                val clipFragment = MusicClipComponent.newInstance(
                    musicItem,
                    MSServices.launchOption?.clipDurationS ?: 20,
                    mOnMusicActionListener
                )
                clipFragment.show(childFragmentManager, "MusicClipComponent")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.music_store_fragment_local, container, false)
    }

    /**
     * Dismissing here keeps the dialog from outliving its view; clearing the field lets
     * onUploadStatus create a fresh one.
     */
    override fun onDestroyView() {
        mUploadDialog?.dismiss()
        mUploadDialog = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.onDestroy()
        mUploadAdapter?.onDestroy()
    }

    /**
     * Permission is checked again here instead of reading grantResults. Duration bounds default to
     * a 5000 ms minimum and a Long.MAX_VALUE maximum. On denial the status view gets the
     * permission error text and status 2 and is made visible.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PermissionChecker.checkSelfPermission(RuntimeInfo.getAppContext(), "android.permission.READ_EXTERNAL_STORAGE") == PermissionChecker.PERMISSION_GRANTED) {
            mViewModel.loadLocalMusic(MSServices.launchOption?.minDurationMs ?: 5000,
                MSServices.launchOption?.maxDurationMs ?: Long.MAX_VALUE
            )
        } else {
            requireView().findViewById<MultiStatusView>(R.id.multiStatusView)?.apply {
                this.setErrorText(R.string.music_store_external_permission)
            }
            requireView().findViewById<MultiStatusView>(R.id.multiStatusView)?.apply {
                this.status = 2
            }
            requireView().findViewById<FrameLayout>(R.id.multiStatusView)?.apply {
                this.visibility = View.VISIBLE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListeners()
        initData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.visibleToUser = isVisibleToUser
    }

    companion object {
        private const val TAG = "LocalMusicFragment"
        /**
         * Request code sent with the storage permission request.
         */
        private const val PERMISSION_CODE = 8
        fun newInstance() = MusicLocalFragment()
    }

}
