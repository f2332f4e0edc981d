/*
 * Gets a short link from ShortLinkService, follows it by hand to the deep link the server
 * redirects to, and has the main screen open that link. startedBy builds MainActivity from an
 * intent, idles the main looper and drains every start it made; the tests pick their page out of
 * that list. Further tests cover the new-user link, a promote-video link with an empty videoId,
 * and a vfly app link whose home tab must list that category's templates. StandInRule runs a
 * server around each test.
 */
package shortlink

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.R
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.ai.fly.material.home.MaterialHomeFragment
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.main.MainService
import com.ai.fly.video.ShortLinkService
import com.dralavo.router.Router
import com.dralavo.router.handleUrl
import com.obdelia.luluchatchannel.playvideo.PlayVideoActivity
import com.obdelia.webview.JsSupportWebActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

/** A short link from the server leads to a deep link, which the main screen opens as its page. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    @Test
    fun shortLinkAndDeepLinkOpenTheirPage() {
        val deepLink = "https://www.example/index.php?r=web/unsupport&action=web/innershare&id=5"
        // blockingGet waits for the single response; data!! fails if it came back empty.
        val short = Axis.getService(ShortLinkService::class.java)!!.getShortLink(1, deepLink).blockingGet().data!!
        // The share text ends with the short URL itself.
        assertTrue(short.shareText!!.endsWith(short.shortUrl!!))
        // the browser that opens the short link is sent on to the deep link
        val opened = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(short.shortUrl!!).build()).execute().use { it.header("Location") }
        // Redirects were off, so the Location header of the first response is read as is and must
        // equal the deep link.
        assertEquals(deepLink, opened)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(MainService::class.java)!!.start(host, opened!!)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // toList drains every start, and single fails unless the web page was started exactly
        // once.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        val page = started.single { it.component?.className == JsSupportWebActivity::class.java.name }
        // The page receives the deep link under yyweburl.
        assertEquals(deepLink, page.getStringExtra("yyweburl"))
    }

    /** The pages that the main screen starts once it has run its action. */
    private fun startedBy(main: Intent): List<Intent> {
        val activity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // generateSequence stops at the first null, so all starts made so far are taken.
        return generateSequence { shadowOf(activity).nextStartedActivity }.toList()
    }

    @Test
    fun newUserLinkOpensTheTemplateInTheEditor() {
        val app = RuntimeEnvironment.getApplication()
        // NewUserArrangement opens a deferred link with the app context: the main screen runs it
        assertTrue(Router.open(app, "http://api.app.example?r=web/unsupport&action=material/edit&bi_id=tpl_text_01"))
        // The intent Router recorded on the application is run by a real main screen.
        val editor = startedBy(shadowOf(app).nextStartedActivity).single { it.component?.className == MaterialEditActivity::class.java.name }
        assertEquals("tpl_text_01", editor.getStringExtra(MaterialEditActivity.EXTRA_BI_ID))
    }

    @Test
    fun promoteVideoLinkWithAnEmptyVideoIdStillOpensTheVideo() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // An empty videoId still returns true and starts the player.
        assertTrue(handleUrl(host, "vfly://fly.ai.com?r=web/unsupport&action=moment/promotevideo&videoId="))
        assertEquals(PlayVideoActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }

    @Test
    fun appLinkOpensTheHomeTabOnItsCategory() {
        val app = RuntimeEnvironment.getApplication()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("vfly://fly.ai.com?r=web/unsupport&action=home/category&name=love&type=love"))
        // resolveActivity shows that the manifest sends this vfly link to MainActivity.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // setClass makes the intent explicit, as buildActivity needs.
        val main = Robolectric.buildActivity(MainActivity::class.java, link.setClass(app, MainActivity::class.java)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The main screen starts itself again with the target tab and category as extras.
        val home = generateSequence { shadowOf(main.get()).nextStartedActivity }.toList().single { it.component?.className == MainActivity::class.java.name }
        assertEquals(listOf("tab_home", "love"), listOf(home.getStringExtra("ext_target_tab"), home.getStringExtra("ext_category")))
        // Delivers that self-start to the running screen, pausing and resuming it around the
        // delivery.
        main.newIntent(home).pause().resume()
        val list = main.get().supportFragmentManager.findFragmentById(R.id.homePageFl)!!.requireView().findViewById<RecyclerView>(R.id.materialRv)
        // The home list must hold exactly these two templates, in this order.
        await { (list.adapter as MaterialHomeFragment.MaterialHomeAdapter).data.map { it.biId } == listOf("tpl_photo_02", "tpl_inputs_04") }
    }
}
