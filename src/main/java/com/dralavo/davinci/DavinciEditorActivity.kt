/*
 * Hosts an image editor that switches one content area between a segment fragment (tab 0) and an
 * editor fragment whose background, sticker and text sub-pages are tabs 1 to 3. onCreate sets the
 * theme, then a main-thread coroutine clears the temp cache on a fresh start and runs setupEditor,
 * which inflates the layout, creates or recovers both fragments by tag, attaches them and wires
 * the tab strip. Each tab change hides one fragment and shows the other, while currentTab and
 * lastTab remember where to return after leaving the segment page. The editor fragment drives
 * export, text editing and segment adding through the Callback2 methods.
 */
package com.dralavo.davinci

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dralavo.davinci.editor.DavinciEditorFragment
import com.dralavo.davinci.editor.DavinciRegistry
import com.dralavo.davinci.editor.segment.SegmentFragment
import com.dralavo.davinci.util.CachePaths
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.util.EventForwarder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DavinciEditorActivity : AppCompatActivity(), DavinciEditorFragment.Callback2 {

    /**
     * 0 means the segment page is showing and 1 to 3 mean an editor sub-page; onBackPressed and
     * onTabSelected branch on it.
     */
    private var currentTab: Int = 1
    /**
     * Only showTabFragment writes this, so it always holds 1, 2 or 3 and gives the editor tab to
     * return to.
     */
    private var lastTab: Int = 1
    private lateinit var tabStrArray: Array<String>
    private lateinit var segmentFragment: SegmentFragment
    private lateinit var editFragment: DavinciEditorFragment

    /**
     * Last tag reported through onSegmentSelected, reselected each time showSegmentFragment runs;
     * null until one is reported.
     */
    private var segmentTag: String? = null
    /**
     * Cached copy of the first-use preference, null until isFirstUseSegment first reads it.
     */
    private var firstUseSegment: Boolean? = null

    override fun onSegmentLayerRemoved(tag: String) {
        segmentFragment.setSelectedTag(tag)
    }

    override fun onBackPressed() {
        // Back from the segment page returns to the last editor tab; from any editor tab it asks
        // whether to exit.
        if (currentTab == 0) {
            showEditorFragment()
        } else {
            showExitDialog()
        }
    }

    override fun onAddSegmentClicked() {
        // Moves the strip's highlight to tab 0 to match the fragment shown next.
        findViewById<CommonTabLayout>(R.id.segmentTabLayout).currentTab = 0
        showSegmentFragment()
        segmentFragment.pickPicture("1")
    }

    private fun onTabSelected(position: Int) {
        // Guards the lookup so the event is only logged for positions that have a title.
        if (tabStrArray.size > position) {
            tabStrArray[position].also {
                EventForwarder.onEvent("DavinciMainTabClick", it)
            }
        }
        when (position) {
            0 -> {
                showSegmentFragment()
                // With no segment items the picker opens at once; otherwise the guide appears only
                // on first use, and the flag is cleared first so it shows once.
                if (!segmentFragment.hasSegmentItems()) {
                    segmentFragment.pickPicture("1")
                } else if (isFirstUseSegment) {
                    markFirstUseDone()
                    segmentFragment.showGuideView()
                }
            }
            1, 2, 3 -> {
                if (currentTab == 0) {
                    // The segment page can refuse to be left; the early return then also skips the
                    // currentTab update, so it stays 0.
                    if (segmentFragment.canLeavePage()) {
                        showTabFragment(position)
                    } else {
                        return
                    }
                } else {
                    showTabFragment(position)
                }
            }
        }
        currentTab = position
    }

    override fun onExportSuccess(resultPath: String) {
        // With a configured intent, both the exported path and the current segment image path are
        // sent on; without one, a dialog shows the path.
        DavinciRegistry.getOption()?.intent?.also { intent ->
            val imagePath = segmentFragment.getCurrentImagePath()
            intent.putExtra("extra_output_result", DavinciResult(resultPath, imagePath))
            startActivity(intent)

            if (DavinciRegistry.getOption()?.finishActivityWhenCompleted == true) {
                finish()
            }
        } ?: run {
            // Confirming calls super.onBackPressed directly, which skips showExitDialog's
            // confirmation. With no dialog factory nothing is shown.
            DavinciRegistry.getDialogFactory()?.showAlertDialog(
                this,
                message = getString(R.string.de_image_has_been_exported_please_check, resultPath),
                positiveText = getString(R.string.de_confirm),
                positiveListener = { _, _ -> super.onBackPressed() }
            )
        }
    }

    override fun onTextEditStart() {
        findViewById<CommonTabLayout>(R.id.segmentTabLayout).currentTab = 3
        showTabFragment(3)
    }

    /**
     * Hides the segment page and shows the editor, adding it under its tag if needed, then picks
     * the sub-page. A position outside 1 to 3 only swaps fragments and leaves both tab fields
     * unchanged.
     */
    private fun showTabFragment(position: Int) {
        supportFragmentManager.beginTransaction().apply {
            if (segmentFragment.isAdded) {
                hide(segmentFragment)
            }
            if (editFragment.isAdded) {
                show(editFragment)
            } else {
                add(R.id.content_layout, editFragment, KEY_EDITOR_FRAGMENT)
                show(editFragment)
            }
            // Allowing state loss lets the swap run even after state was saved, at the cost of the
            // change being dropped if the activity is recreated.
            commitAllowingStateLoss()
        }
        when (position) {
            1 -> {
                editFragment.showBgFragment()
                lastTab = 1
                currentTab = lastTab
            }
            2 -> {
                editFragment.showStickerFragment()
                lastTab = 2
                currentTab = lastTab
            }
            3 -> {
                editFragment.showTextFragment()
                lastTab = 3
                currentTab = lastTab
            }
        }
    }

    private fun showSegmentFragment() {
        supportFragmentManager.beginTransaction().apply {
            if (editFragment.isAdded) {
                hide(editFragment)
            }
            if (segmentFragment.isAdded) {
                show(segmentFragment)
            } else {
                add(R.id.content_layout, segmentFragment, TAG_SEGMENT_FRAGMENT)
                show(segmentFragment)
            }
            commitAllowingStateLoss()
        }
        // Restores the previously chosen segment item; selectItemByTag receives null when none was
        // chosen.
        segmentFragment.selectItemByTag(segmentTag)
        currentTab = 0
    }

    override fun onSegmentSelected(tag: String?) {
        segmentTag = tag
    }

    private fun attachFragments(savedInstanceState: Bundle?) {
        val fm = supportFragmentManager

        // On a fresh start both fragments are added with their tags so initView can find them
        // after recreation. On restore the fragment manager has re-added them, so only their
        // visibility is reset.
        if (savedInstanceState == null) {
            fm.beginTransaction()
                .add(R.id.content_layout, editFragment, KEY_EDITOR_FRAGMENT)
                .add(R.id.content_layout, segmentFragment, TAG_SEGMENT_FRAGMENT)
                .show(editFragment)
                .hide(segmentFragment)
                .commitAllowingStateLoss()
        } else {
            fm.beginTransaction()
                .hide(segmentFragment)
                .show(editFragment)
                .commitAllowingStateLoss()
        }
    }

    private fun initView(savedInstanceState: Bundle?) {
        segmentFragment = if (savedInstanceState == null) {
            SegmentFragment.newInstance()
        } else {
            supportFragmentManager.findFragmentByTag(TAG_SEGMENT_FRAGMENT) as? SegmentFragment
                ?: SegmentFragment.newInstance()
        }

        editFragment = if (savedInstanceState == null) {
            DavinciEditorFragment.newInstance()
        } else {
            supportFragmentManager.findFragmentByTag(KEY_EDITOR_FRAGMENT) as? DavinciEditorFragment
                ?: DavinciEditorFragment.newInstance()
        }

        tabStrArray =
            arrayOf(
                getString(R.string.de_manual_segment),
                getString(R.string.de_change_bg),
                getString(R.string.de_sticker),
                getString(R.string.de_text)
            )
        // Tabs are built in the same order as tabStrArray, so indexes match onTabSelected's
        // positions. The strip starts on tab 1 and stays invisible until showSegmentResult reveals
        // it.
        findViewById<CommonTabLayout>(R.id.segmentTabLayout).apply {
            val tabEntities = arrayListOf<CustomTabEntity>()
            tabStrArray.forEach {
                tabEntities.add(TitleTabEntity(it))
            }
            setTabData(tabEntities)
            currentTab = 1
            visibility = View.INVISIBLE
        }
    }

    private fun initListener() {
        findViewById<CommonTabLayout>(R.id.segmentTabLayout).setOnTabSelectListener(
            object : OnTabSelectListener {
                override fun onTabSelect(position: Int) = onTabSelected(position)

                // Tapping the already selected tab does nothing.
                override fun onTabReselect(position: Int) {}
            }
        )
    }

    private fun initWindowFeature() {
        supportActionBar?.hide()
        // set status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A white status bar needs dark icons, which the light-status-bar flag below gives on
            // Android M and later.
            window.statusBarColor = Color.WHITE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 设置状态栏中字体的颜色为深色
            val decorView = window.decorView
            var flags: Int = decorView.systemUiVisibility
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = flags
        }
    }

    private val isFirstUseSegment: Boolean
        get() = firstUseSegment ?: run {
            val sp = getSharedPreferences("davinci", Context.MODE_PRIVATE)
            sp.getBoolean("is_first_use_segment_fragment", true).also {
                firstUseSegment = it
            }
        }

    private fun markFirstUseDone() {
        firstUseSegment = false
        // apply() writes in the background, so the field is set first to make the getter return
        // false at once.
        getSharedPreferences("davinci", Context.MODE_PRIVATE).edit().apply {
            putBoolean("is_first_use_segment_fragment", false)
            apply()
        }
    }

    private class TitleTabEntity(val title: String) : CustomTabEntity {
        override fun getTabTitle(): String = title
        override fun getTabSelectedIcon(): Int = 0
        override fun getTabUnselectedIcon(): Int = 0
    }

    /**
     * This may run before setupEditor has assigned editFragment.
     * The guard avoids an uninitialized-property exception.
     */
    fun showEditorFragment() {
        // The editor is added if the manager does not hold it yet; the tab strip and page are then
        // restored to lastTab.
        if (::editFragment.isInitialized) {
            supportFragmentManager.apply {
                if (!fragments.contains(editFragment)) {
                    beginTransaction()
                        .add(R.id.content_layout, editFragment, KEY_EDITOR_FRAGMENT)
                        .commitAllowingStateLoss()
                }
                runOnUiThread {
                    findViewById<CommonTabLayout>(R.id.segmentTabLayout).currentTab = lastTab
                    showTabFragment(lastTab)
                }
            }
        }
    }

    /**
     * Unlike showEditorFragment there is no initialization check, so editFragment must already be
     * set when this is called.
     */
    fun showSegmentResult(resultPath: String, tag: String) {
        supportFragmentManager.apply {
            if (!fragments.contains(editFragment)) {
                beginTransaction()
                    .add(R.id.content_layout, editFragment, KEY_EDITOR_FRAGMENT)
                    .commitAllowingStateLoss()
            }
            runOnUiThread {
                findViewById<CommonTabLayout>(R.id.segmentTabLayout).currentTab = lastTab
                showTabFragment(lastTab)
                // The result goes to the editor only after its page is visible. Making the tab
                // strip visible afterwards is the only place it is ever revealed.
                editFragment.addOrReplaceSegment(resultPath, tag)

                findViewById<CommonTabLayout>(R.id.segmentTabLayout).visibility = View.VISIBLE
            }
        }
    }

    private fun showExitDialog() {
        DavinciRegistry.getDialogFactory()?.showAlertDialog(
            this,
            message = getString(R.string.de_are_you_sure_to_exit),
            positiveText = getString(R.string.de_yes),
            positiveListener = { _, _ -> super@DavinciEditorActivity.onBackPressed() },
            negativeText = getString(R.string.de_no),
            negativeListener = null
        )
    }

    private fun showGuideIfFirstRun() {
        val sp = getSharedPreferences("davinci", MODE_PRIVATE)
        // The guide opens once per install; the flag defaults to true and is cleared right after
        // the guide activity starts.
        if (sp.getBoolean("is_davinci_first_run", true)) {
            DavinciGuideActivity.start(this)
            sp.edit().putBoolean("is_davinci_first_run", false).apply()
        }
    }

    companion object {

        internal const val TAG_SEGMENT_FRAGMENT = "segment_fragment_tag"
        internal const val KEY_EDITOR_FRAGMENT = "editor_fragment_tag"

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, DavinciEditorActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets start() be called with a Context that is not an
            // Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val option = DavinciRegistry.getOption()
        // The theme is set before setContentView runs in setupEditor, so the inflated layout picks
        // it up.
        setTheme(option?.activityThemeStyle ?: R.style.DeAppTheme_FullScreen)

        // Main.immediate runs the block at once on the main thread. On a fresh start it suspends
        // during cache deletion, so the layout is inflated only after the temp cache is gone. On
        // restore nothing suspends and setupEditor finishes inside onCreate.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            if (savedInstanceState == null) {
                clearCache()
            }
            setupEditor(savedInstanceState)
        }
    }

    private suspend fun clearCache() = withContext(Dispatchers.IO) {
        val path = CachePaths.getTempCachePath(this@DavinciEditorActivity)
        // deleteRecursively's result is ignored, so a partly failed deletion does not stop setup.
        File(path).deleteRecursively()
    }

    private fun setupEditor(savedInstanceState: Bundle?) {
        // The bitmap loader is initialized before the layout and fragments are created.
        DeBitmapLoader.init(application, File(CachePaths.getBitmapCachePath(this)))
        setContentView(R.layout.de_activity_davinci_editor)
        initWindowFeature()
        initView(savedInstanceState)
        attachFragments(savedInstanceState)
        initListener()
        showGuideIfFirstRun()
    }
}
