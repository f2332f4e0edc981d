/*
 * Runs MainActivity against the server's template list and checks the Home fragment's adapter,
 * banner and paging. It then calls MaterialHomeService directly to see how the cache behaves when
 * a later network answer fails. In the first test the list, the banner and the launch report all
 * come from the same start. Scrolling to the end asks for page 2, which shows up in the view model
 * while the adapter stays at five items. The second test makes the server answer getMaterialList
 * with code -1, then compares ONLY_NET and ONLY_CACHE reads.
 */
package com.ai.fly.material

import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.R
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.material.home.MaterialHomeFragment
import com.ai.fly.material.home.MaterialHomeService
import com.ai.fly.material.home.MaterialHomeViewModel
import com.dralavo.arch.repository.FetchPolicy
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.Reply
import tv.athena.core.axis.Axis

/** The launcher's Home tab (its start sends the launch report) lists the server's templates, asks the next page at the list's end; a tap, or the banner, opens the editor. */
@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun homeTabListsPagesAndOpensATemplate() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = main.supportFragmentManager.findFragmentById(R.id.homePageFl)!!
        val list = page.requireView().findViewById<RecyclerView>(R.id.materialRv)
        val adapter = list.adapter as MaterialHomeFragment.MaterialHomeAdapter
        // The clicks below need all three: five items, a bound row at position 1 and at least one
        // banner child.
        await { adapter.data.size == 5 && list.findViewHolderForAdapterPosition(1) != null && main.findViewById<LinearLayout>(R.id.bannerLl).childCount > 0 }
        assertEquals(listOf("tpl_text_01", "tpl_photo_02", "tpl_pro_03", "tpl_inputs_04", "tpl_ai_05"), adapter.data.map { it.biId })
        await { standIn.server.records("launch").isNotEmpty() }
        main.findViewById<LinearLayout>(R.id.bannerLl).getChildAt(0).performClick()
        // The first banner opens the editor on tpl_text_01.
        assertEquals("tpl_text_01", shadowOf(main).nextStartedActivity.getStringExtra(MaterialEditActivity.EXTRA_BI_ID))

        list.scrollToPosition(adapter.itemCount - 1)
        val home = ViewModelProvider(page).get(MaterialHomeViewModel::class.java)
        // Reaching the last item asks for the next page, and the view model's latest value carries
        // page 2 once that answer arrives.
        await { home.materialList.value?.data?.data?.page == 2 }
        // The page 2 answer does not grow the list beyond five items.
        assertEquals(5, adapter.data.size)

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val editor = shadowOf(main).nextStartedActivity
        assertEquals(MaterialEditActivity::class.java.name, editor.component!!.className)
        assertEquals("tpl_photo_02", editor.getStringExtra(MaterialEditActivity.EXTRA_BI_ID))
    }

    @Test
    fun aFailedAnswerLeavesTheKeptPageInTheCache() {
        val home = Axis.getService(MaterialHomeService::class.java)!!
        // This asks for page 1 of size 5, with no extra filters and the given fetch policy, and
        // returns the answer body whose code is checked.
        fun page(policy: FetchPolicy) = home.getHomeMaterialList(1, 5, null, null, policy).blockingFirst().data!!
        assertEquals(0, page(FetchPolicy.ONLY_NET).code)
        // From here on, the server answers getMaterialList with code -1 and the message busy.
        standIn.server.php("vfly/getMaterialList") { Reply.json(mapOf("code" to -1, "msg" to "busy")) }
        assertEquals(-1, page(FetchPolicy.ONLY_NET).code)
        // The failed answer did not replace the cached page 1, whose code is still 0.
        assertEquals(0, page(FetchPolicy.ONLY_CACHE).code)
    }
}
