/*
 * Runs a music search screen. A keyword typed into the search field goes to the view model
 * together with a paging cursor, and the returned pages fill a list adapter inside a
 * pull-to-refresh layout. Refresh, the search button and the keyboard Enter key start a fresh
 * search from a null cursor. Load-more reuses the cursor saved from the last successful page and
 * appends its results. Tapping a list item opens a clip dialog, whose confirmed result is handed
 * to the hosting activity. The fields nextCursor, searchKeyword and isLoadMore carry state from a
 * search request to its asynchronous result handlers.
 */
package com.bi.musicstore.music.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstore.music.ui.vm.MusicStoreViewModel
import com.bi.musicstore.music.ui.widget.EasyClearEditText
import com.bi.musicstore.music.utils.MSLoadStatus
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import tv.athena.util.common.KeyboardUtils
import tv.athena.util.toast.ToastHelper
import log.debugDefault

/**
 * search music, it's layout management is smartRefreshLayout
 */
class MusicSearchFragment : MSBaseFragment() {
    companion object {
        const val TAG = "MusicStoreSearchFragment"

        fun newInstance() = MusicSearchFragment()
    }

    /**
     * Paging cursor taken from the last successful response; null asks for the first page.
     * Example: the first search sends null and a reply with nextCursor 20 stores 20. The next
     * load-more then sends 20, and any refresh resets the cursor to null.
     */
    private var nextCursor: Long? = null

    private var mAdapter: MusicFeaturedAdapter? = null
    private val mViewModel: MusicStoreViewModel by viewModels()

    private var searchKeyword: String? = null
    /**
     * Set by each doSearch call and read later by onFetchMusicListSuccess to choose between
     * replacing and appending the list.
     */
    private var isLoadMore = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.music_store_fragment_search, container, false)
    }

    /**
     * Clears the search text after the framework restores view state, so each recreated view
     * starts with an empty field.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        requireView().findViewById<EditText>(R.id.searchEt)?.setText("")
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<EditText>(R.id.searchEt)?.requestFocus()
        // When the list is empty the keyboard is raised after 500 ms. If the adapter or its data
        // is null, nothing is scheduled.
        mAdapter?.data?.let {
            if (it.isEmpty()) {
                requireView().findViewById<EditText>(R.id.searchEt)?.postDelayed({
                    // the view may already be gone when this runs
                    view?.findViewById<EasyClearEditText>(R.id.searchEt)?.let { editText ->
                        KeyboardUtils.showSoftInput(editText)
                    }
                }, 500)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases adapter resources once the fragment itself is destroyed.
        mAdapter?.onDestroy()
        hideIme()
    }

    private fun initViews() {
        // The hosting activity must be an MSBaseActivity or this cast throws. Taps on an item's
        // clip control are routed to onMusicClip.
        mAdapter = MusicFeaturedAdapter(
            activity as MSBaseActivity,
            object : OnMusicClipListener {
                override fun onClipClick(musicItem: MusicItem) {
                    onMusicClip(musicItem)
                }
            }
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            it.adapter = mAdapter
        }
        // Turns on both pull-to-refresh and automatic load-more at the end of the list; the
        // listeners that react to them are attached in initListeners.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let {
            it.run {
                setEnableAutoLoadMore(true)
                setEnableRefresh(true)
            }
        }
    }

    private fun initListeners() {
        requireView().findViewById<ImageView>(R.id.titleBarLeftBtn)?.setOnClickListener {
            hideIme()
            requireActivity().onBackPressed()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let {
            it.setEnableLoadMore(true)
            // Load-more keeps the cursor and appends results, while refresh resets the cursor and
            // replaces the list. Neither path shows the loading dialog, since the layout shows its
            // own spinner.
            it.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    doSearch(true, false)
                }
            })

            it.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    doSearch(false, false)
                }
            })
        }

        // Explicit search: a fresh search from the first page, with the loading dialog shown.
        requireView().findViewById<LinearLayout>(R.id.searchView)?.setOnClickListener {
            hideIme()
            doSearch(false, true)
        }

        requireView().findViewById<EasyClearEditText>(R.id.searchEt)?.setSmartIconClickListener(
            EasyClearEditText.getDefaultSmartIconClickListener()
        )
        requireView().findViewById<EasyClearEditText>(R.id.searchEt)?.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                hideIme()
                // The keyboard is hidden for every editor action, but only a real Enter key event
                // starts a search and consumes the action. Other actions return false and fall
                // through to default handling.
                if ((event != null) && (event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    doSearch(false, true)
                    return true
                }
                return false
            }
        })
    }

    private val mOnMusicActionListener = object : OnMusicActionListener {
        // Passes the chosen item and its clip window, a start time and a duration in seconds, to
        // the activity. Nothing happens once the fragment is detached, because activity is then
        // null.
        override fun onMusicActionDone(musicItem: MusicItem, startTime: Int, clipDurationS: Int) {
            (activity as MSBaseActivity?)?.returnResult(musicItem, startTime, clipDurationS)
        }

        override fun onMusicActionClose(musicItem: MusicItem, clipDurationS: Int) {
            // not used, just let close
        }
    }

    private fun onMusicClip(musicItem: MusicItem) {
        // Debounces rapid repeated taps.
        if (MusicStoreUtils.isFastClick()) {
            return
        }
        musicItem.musicPath?.let { url ->
            if (url.isNullOrEmpty()) {
                return
            }

            // The tag lookup stops a second clip dialog from stacking on one already showing. The
            // clip length falls back to 20 seconds when there is no launch option or it has no
            // duration.
            if (childFragmentManager.findFragmentByTag("MusicClipComponent") == null) {
                val launchOption = MSServices.launchOption
                MusicClipComponent.newInstance(
                    musicItem,
                    launchOption?.clipDurationS ?: 20,
                    mOnMusicActionListener
                )
                    .show(childFragmentManager, "MusicClipComponent")
            }
        }

    }

    private fun hideIme() {
        // the view is already destroyed when called from onDestroy
        view?.findViewById<EasyClearEditText>(R.id.searchEt)?.run {
            KeyboardUtils.hideSoftInput(this)
        }
    }

    private fun doSearch(
        isSearchMore: Boolean,
        showProgress: Boolean
    ) {
        // Without a network both spinners are closed at once, so the layout does not stay in its
        // loading state, and no request is made.
        if (!checkNetToast()) {
            view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.run { finishRefresh(); finishLoadMore(false) }
            return
        }
        // Stops any preview that is playing before the list content changes.
        MSAudioPlayer.stop()
        val editText = requireView().findViewById<EasyClearEditText>(R.id.searchEt)
        searchKeyword = editText?.text.toString()
        isLoadMore = isSearchMore
        if (!isLoadMore) {
            nextCursor = null
        }

        // An empty keyword never reaches the view model. Only the load-more path clears the list;
        // the refresh and load-more spinners are ended after 100 ms.
        searchKeyword?.let { searchKey ->
            if (TextUtils.isEmpty(searchKey)) {
                if (isSearchMore) {
                    mAdapter?.data?.clear()
                    mAdapter?.notifyDataSetChanged()
                    ToastHelper.showResource(R.string.music_store_search_no_data)
                }

                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let {
                    it.finishRefresh(100)
                    it.finishLoadMore(100)
                }
                return
            }

            //show progress
            if (showProgress) {
                showLoadingDialog()
            }
            // Hands the keyword to the adapter before the results arrive.
            mAdapter?.setSearchKeyWord(searchKey)
            // Each call returns a LiveData that is observed for the view lifecycle. Only statuses
            // 0 and 2 are handled; any other status is ignored.
            mViewModel.searchMusicList(searchKey, nextCursor)
                .observe(viewLifecycleOwner,
                    object : Observer<MSLoadStatus<MusicListData>> {
                        override fun onChanged(t: MSLoadStatus<MusicListData>) {
                            // 0: success, 2: error
                            if (t.status == 0) {
                                onFetchMusicListSuccess(t.data)
                            } else if (t.status == 2) {
                                onFetchMusicListError(t.message)
                            }
                        }
                    })
        }
    }

    private fun onFetchMusicListSuccess(listData: MusicListData?) {
        listData?.let {
            hideIme()
            hideLoadingDialog()
            // Stored for the next load-more request.
            nextCursor = it.nextCursor
            //stop refresh
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let { srl ->
                srl.finishRefresh()
            }

            // On the last page, further load-more is blocked. Otherwise load-more is re-enabled
            // and this round is marked successful.
            if (it.isEnd) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let { srl ->
                    srl.finishLoadMoreWithNoMoreData()
                }
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let { srl ->
                    srl.setEnableLoadMore(true)
                    srl.finishLoadMore(true)
                }
            }

            // A new search or refresh replaces the list, even with a null or empty page. Load-more
            // appends only non-empty pages, so an empty final page keeps the current rows.
            if (!isLoadMore) {
                mAdapter?.setList(it.dataList)
            } else {
                it.dataList?.takeIf { dataList ->
                    !dataList.isNullOrEmpty()
                }?.let { dataList ->
                    mAdapter?.addData(dataList)
                }
            }

            // Checked after merging, so the no-data toast appears only when the whole list is
            // empty, not for an empty extra page.
            mAdapter?.data?.let { list ->
                if (list.isEmpty()) {
                    ToastHelper.showResource(R.string.music_store_search_no_data)
                }
            }
        }
    }

    private fun onFetchMusicListError(message: String?) {
        // A null message skips the toast, but the dialog and both spinners are still closed.
        debugDefault(TAG,"search failed. $message")
        message?.let { toastFailureMessage ->
            ToastHelper.showMessage(toastFailureMessage)
        }
        hideLoadingDialog()
        //stop refresh
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let { srl ->
            srl.finishRefresh()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let { srl ->
            srl.finishLoadMore()
        }
    }

}
