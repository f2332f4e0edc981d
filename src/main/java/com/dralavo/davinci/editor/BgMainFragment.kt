/*
 * Hosts the background picker: a ViewPager of category pages with a sliding tab strip, fed by an
 * activity-scoped BackgroundViewModel. onViewCreated builds the adapter and hides the pager behind
 * a progress bar. initListeners then fills the tabs from the category list, and loadData switches
 * the progress bar, retry button and pager as the load status changes. Child pages report picks
 * through BgListFragment.Callback2; each pick updates the view model's selection and is passed to
 * the parent fragment or activity found in onAttach. Local and album picks open the registry's
 * image picker with request code 1003, and its result comes back in onActivityResult as a path.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.dralavo.davinci.editor.module.LoadStatus
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.BgFragmentAdapter
import com.dralavo.davinci.editor.module.BackgroundViewModel
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.util.EventForwarder
import java.io.File

class BgMainFragment : DeBaseFragment(), BgListFragment.Callback2 {

    /**
     * 父 fragment 的回调
     */
    interface Callback2 {
        /**
         * Gets the chosen item with its image file; maskFile is null when the page has no mask for
         * it.
         */
        fun onBackgroundChosen(item: BgItem, imageFile: File, maskFile: File?)
        fun onPickerClosed()
        fun onImageCropped(path: String)
    }

    /**
     * 父 fragment 或 Activity 回调接口
     */
    private var listener: Callback2? = null

    /**
     * tabLayout 对应的 adapter
     */
    private var adapter: BgFragmentAdapter? = null

    /**
     * 背景 viewModel
     */
    private val viewModel by activityViewModels<BackgroundViewModel>()

    override fun onBgSelected(item: BgItem, bgFile: File, maskFile: File?) {
        // Records the pick in the activity-scoped view model, so other observers of that model see
        // the same selection.
        viewModel.selectBg(item)
        listener?.onBackgroundChosen(item = item, imageFile = bgFile, maskFile = maskFile)
    }

    override fun onLocalBgClick(item: BgItem) {
        // Clears the selection before the picker opens, because the image picked there replaces
        // any preset background.
        viewModel.selectBg(null)
        // A null localUrl is passed as an empty string; 1003 must match the request code checked
        // in onActivityResult.
        DavinciRegistry.getImagePicker()?.addFragment(this, item.localUrl ?: "", 1003)
    }

    override fun onAlbumClick() {
        viewModel.selectBg(null)
        DavinciRegistry.getImagePicker()?.replaceFragment(this, 3, false, 0, true, 0.0f, 1003)
    }

    override fun onClearBg() {
        viewModel.selectBg(null)
        listener?.onPickerClosed()
    }

    /**
     * adapter 中已有页面时进行一次标记
     */
    fun markAdapterReady() {
        // Elvis binds tighter than the comparison, so a null adapter counts as 0 pages and nothing
        // is marked.
        if (adapter?.count ?: 0 > 0) {
            viewModel.pagerReady().value = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1003) {
            // The click event is logged even when parseActivityResult gives no path, for example
            // when the user cancels.
            DavinciRegistry.getImagePicker()?.also { option ->
                option.parseActivityResult(requestCode, resultCode, data)?.also { selectedRes ->
                    listener?.onImageCropped(selectedRes)
                }
                EventForwarder.onEvent("DavinciLocalCutClick")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is tried first, then the host context; if neither implements
        // Callback2, attaching fails at once.
        listener = parentFragment as? Callback2 ?: context as? Callback2 ?: throw RuntimeException("$parentFragment or $context must implementation ${Callback2::class.java.name}")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.de_fragment_bg_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The child fragment manager ties the pages to this fragment, and only the page on screen
        // is resumed.
        adapter = BgFragmentAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        view.findViewById<ViewPager>(R.id.viewPager).also { viewPager ->
            viewPager.adapter = adapter
            view.findViewById<SlidingTabLayout>(R.id.tabLayout)?.setViewPager(viewPager)
            // The pager stays hidden until loadData sees SUCCESS or FAILURE.
            viewPager.visibility = View.GONE
            getView()?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        }
        initListeners()
        loadData()
    }

    fun initListeners() {
        // 监听分类列表，设置进 ViewPager
        viewModel.categoryList().observe(viewLifecycleOwner, Observer {
            it?.also {
                adapter?.updateCategories(it)
                requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)?.notifyDataSetChanged()
                // 有多个分类时跳转到第二页
                if ((adapter?.count ?: 0) > 1) {
                    requireView().findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(1, false)
                }
            }
        })
        view?.findViewById<SlidingTabLayout>(R.id.tabLayout)?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                val titleStr = adapter?.getPageTitle(position)?.toString() ?: throw NullPointerException()
                EventForwarder.onEvent("DavinciBgSelectCategoryClick", titleStr)
            }

            override fun onTabReselect(position: Int) {
            }
        })
        view?.findViewById<TextView>(R.id.retryBtn)?.setOnClickListener {
            // Each retry starts a new load and observes its result with a new observer.
            loadData()
        }
    }

    fun loadData() {
        viewModel.loadCategories().observe(viewLifecycleOwner, Observer {
            // A null status matches no branch, so the views keep their current state.
            when (it?.state) {
                // 加载成功
                LoadStatus.SUCCESS -> {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.retryBtn)?.visibility = View.GONE
                    view?.findViewById<ViewPager>(R.id.viewPager)?.visibility = View.VISIBLE
                }
                // 加载失败
                LoadStatus.FAILURE -> {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.retryBtn)?.visibility = View.VISIBLE
                    // The pager is shown even on failure, with the retry button next to it.
                    view?.findViewById<ViewPager>(R.id.viewPager)?.visibility = View.VISIBLE
                }
                // 加载中
                LoadStatus.LOADING -> {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.retryBtn)?.visibility = View.GONE
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onDetach() {
        super.onDetach()
        // Dropped here so that callbacks which arrive after detach reach no host.
        listener = null
    }

    companion object {
        @JvmStatic
        fun newInstance(): BgMainFragment {
            return BgMainFragment()
        }
    }
}
