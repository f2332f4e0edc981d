/*
 * Keeps the uid being shown in a field, so showing the same uid again changes only visibility. A
 * new uid clears the tab row and the current child page and rebuilds both. With a uid argument the
 * page is fixed. Without one, refresh follows LoginService on login and logout events, and the
 * fragment stays registered on EventBus from onCreate to onDestroy. Each tab's position is passed
 * on as KEY_TAB.
 */
package com.ai.fly.user.homepage

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import appevent.LoginSuccessEvent
import appevent.LogoutEvent
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.login.LoginService
import com.ai.fly.user.R
import com.dralavo.commonutil.util.DensityUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.athena.core.axis.Axis

/**
 * A user's page: the tabs of [UserVideoListFragment] (videos, customized, favourites) and, for the
 * signed-in user, the material records ([UserMaterialRecordListFragment]). Without a uid argument it
 * is the Me tab's page of the signed-in user, following sign-in and sign-out; hidden while signed out.
 */
class UserHomepageFragment : BizBaseFragment() {

    companion object {
        fun newInstance(uid: Long) = UserHomepageFragment().apply {
            arguments = Bundle().apply { putLong(UserVideoListFragment.KEY_UID, uid) }
        }
    }

    private var uid = 0L

    private val tabs get() = requireView().findViewById<LinearLayout>(R.id.userTabLl)

    override fun getRootLayoutId(): Int = R.layout.user_homepage_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The Me tab's page lies under the Me header (48dp in activity_main).
        if (arguments == null) (requireView().layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = DensityUtil.dp2px(48f)
    }

    override fun initData() {
        // getLong returns 0 when the key is absent, so only missing arguments lead to the
        // signed-in path.
        val given = arguments?.getLong(UserVideoListFragment.KEY_UID)
        if (given != null) show(given) else refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginSuccessEvent) = refresh()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) = refresh()

    private fun refresh() {
        // Pages opened for a given uid ignore login events, and events that arrive before the view
        // exists are skipped.
        if (arguments != null || view == null) return
        val login = Axis.getService(LoginService::class.java)
        // Signed out maps to uid 0, which hides the page.
        show(if (login?.isLogin == true) login.uid else 0L)
    }

    private fun show(uid: Long) {
        // Visibility is set before the same-uid check, so it is applied even when nothing else
        // changes.
        requireView().visibility = if (uid > 0) View.VISIBLE else View.GONE
        // uid starts at 0, so a first show(0) only hides the view and returns without building
        // tabs.
        if (uid == this.uid) return
        this.uid = uid
        tabs.removeAllViews()
        // Removes the old child page so a hidden page keeps no list from the previous user.
        childFragmentManager.findFragmentById(R.id.userPageFl)?.let {
            childFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
        }
        if (uid <= 0) return
        val titles = mutableListOf(R.string.user_tab_videos, R.string.user_tab_customized, R.string.user_tab_favor)
        // The records tab is added only when the shown uid belongs to the signed-in user, which
        // makes it the fourth tab, index 3.
        if (uid == Axis.getService(LoginService::class.java)?.uid) titles.add(R.string.user_tab_records)
        titles.forEachIndexed { index, title ->
            val tab = layoutInflater.inflate(R.layout.user_homepage_tab, tabs, false) as TextView
            tab.setText(title)
            tab.setOnClickListener { select(index) }
            tabs.addView(tab)
        }
        // Opens the first tab, the videos list, each time the uid changes.
        select(0)
    }

    /** Shows the list of tab [index]: a video tab, or the records after the three video tabs. */
    private fun select(index: Int) {
        (0 until tabs.childCount).forEach { tabs.getChildAt(it).isSelected = it == index }
        // Any index above TAB_FAVOR_LIST opens the records, and lower ones are passed through as
        // KEY_TAB. The title order built in show must therefore match the list fragment's tab
        // constants.
        val page = if (index > UserVideoListFragment.TAB_FAVOR_LIST) UserMaterialRecordListFragment.newInstance(uid) else
            UserVideoListFragment().apply {
                arguments = Bundle().apply { putLong(UserVideoListFragment.KEY_UID, uid); putInt(UserVideoListFragment.KEY_TAB, index) }
            }
        // commitNowAllowingStateLoss lets a tap or login event swap the page even after state is
        // saved, though that change is then missing from the saved state.
        childFragmentManager.beginTransaction().replace(R.id.userPageFl, page).commitNowAllowingStateLoss()
    }
}
