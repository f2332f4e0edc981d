/*
 * Shows sticker categories as tabbed pages and forwards sticker downloads and picked images to a
 * parent fragment or activity that implements OnStickerActionListener. When the view is created it
 * builds the pager adapter, binds the tab strip to it and hides the pager behind a progress bar.
 * StickerViewModel LiveData then fills the adapter with categories and switches the progress bar,
 * retry button and pager by load status. A local-entry click opens the registered image picker,
 * and the picked path comes back through onActivityResult under a private request code.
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
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.StickerFragmentAdapter
import com.dralavo.davinci.editor.module.LoadStatus
import com.dralavo.davinci.editor.module.StickerViewModel
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.flyco.tablayout.SlidingTabLayout
import java.io.File

public class StickerMainFragment : DeBaseFragment(), StickerListFragment.Listener {

    /**
     * Set in onAttach and cleared in onDetach, so callbacks that arrive while detached are
     * dropped.
     */
    private var listener: OnStickerActionListener? = null
    /**
     * Null until onViewCreated, so the category observer's safe call skips data that arrives
     * before the adapter exists.
     */
    private var pagerAdapter: StickerFragmentAdapter? = null

    /**
     * Scoped to this fragment, so category and status data outlive a recreated view for as long as
     * the fragment lives.
     */
    private val viewModel by viewModels<StickerViewModel>()

    public interface OnStickerActionListener {
        public fun onImagePicked(path: String?)
        public fun onStickerImageReady(sticker: StickerItem, imageFile: File)
    }

    override fun onLocalEntryClick() {
        launchImagePicker()
    }

    private fun launchImagePicker() {
        // If DavinciRegistry has no image picker registered, the click does nothing.
        val navigator = DavinciRegistry.getImagePicker() ?: return
        // REQUEST_CODE_IMAGE_PICKER is the value that onActivityResult matches to recognise this
        // launch's result.
        navigator.replaceFragment(this, 3, false, 0, true, 0f, REQUEST_CODE_IMAGE_PICKER)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.de_fragment_sticker_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the child fragment manager, so pages belong to this fragment, and with this
        // behaviour only the visible page is resumed.
        pagerAdapter = StickerFragmentAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        view.findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        // The tab strip is bound after the adapter is set so that it reads the adapter's pages.
        view.findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(view.findViewById<ViewPager>(R.id.viewPager))

        // Starts in the loading state until the status observer reports SUCCESS or FAILURE.
        view.findViewById<ViewPager>(R.id.viewPager).visibility = View.GONE
        view.findViewById<ProgressBar>(R.id.progressBar).visibility =  View.VISIBLE
        // Must follow adapter creation, because the category observer writes into pagerAdapter.
        initListeners()
        loadData()
    }

    private fun initListeners() {
        viewModel.getCategoryList().observe(viewLifecycleOwner, Observer {
            // A null list is ignored and the current pages stay.
            if (it != null) {
                pagerAdapter?.setData(it)
                // The tab strip does not follow adapter changes by itself, so it is refreshed
                // after each new list.
                requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).notifyDataSetChanged()
            }
        })
        // Retry runs loadData again.
        requireView().findViewById<TextView>(R.id.retryBtn).setOnClickListener {
            loadData()
        }
    }

    /**
     * Called by child list pages and passed unchanged to the host listener.
     */
    override fun onStickerDownloaded(sticker: StickerItem, imageFile: File) {
        listener?.onStickerImageReady(sticker, imageFile)
    }

    private fun loadData() {
        viewModel.getLoadStatus().observe(viewLifecycleOwner, Observer {

            // A null status matches no branch, so the views keep their current visibility.
            when (it?.getStatus()) {
                // loaded: show the pages
                LoadStatus.SUCCESS -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.GONE
                    requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
                }
                // failed: offer a retry
                LoadStatus.FAILURE -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.VISIBLE
                    // The pager stays shown next to the retry button.
                    requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
                }
                // loading
                LoadStatus.LOADING -> {
                    // LOADING leaves the pager's visibility as it was.
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.GONE
                }
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parentFragment = parentFragment
        // The parent fragment is preferred, and the activity is used only if the parent does not
        // implement the interface. If neither does, attaching throws.
        listener = when {
            parentFragment is OnStickerActionListener -> parentFragment
            context is OnStickerActionListener -> context
            else -> throw RuntimeException(
                    "$parentFragment or $context must implementation ${OnStickerActionListener::class.java.name}"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_IMAGE_PICKER) {
            val navigator = DavinciRegistry.getImagePicker() ?: return
            // The result code goes to the parser unchecked, and a null path sends no callback.
            navigator.parseActivityResult(requestCode, resultCode, data)?.let { path ->
                listener?.onImagePicked(path)
            }
        }
    }

    public companion object {

        /**
         * Distinguishes the picker's result from other results delivered to this fragment.
         */
        private const val REQUEST_CODE_IMAGE_PICKER = 387

        @JvmStatic
        public fun createInstance(): StickerMainFragment {
            return StickerMainFragment()
        }
    }
}
