package ads

import adservice.AdServiceFactory
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.ai.fly.base.service.await
import com.ai.fly.biz.main.AdConfigImpl
import internal.sdk.SdkManager
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the ad service as the app does at start, and a host activity for the ads. */
fun startAds(): Activity {
    AdServiceFactory.getInstance().start(AdConfigImpl(RuntimeEnvironment.getApplication()), false)
    return Robolectric.buildActivity(Activity::class.java).setup().get()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The texts of the shown views under [view]. */
fun texts(view: View?): List<String> = when (view) {
    is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun findText(view: View?, text: String): View? = when {
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
    else -> null
}

fun decor(activity: Activity): View = activity.window.decorView

/** Creates the alrebex SDK's provider from the manifest's declaration, as Android does at process start (Robolectric installs no providers). */
@Suppress("UNCHECKED_CAST")
fun startAlrebexProvider() {
    val info = RuntimeEnvironment.getApplication().packageManager.resolveContentProvider("com.ai.fly.rsdkinitializer", 0)!!
    Robolectric.setupContentProvider(Class.forName(info.name) as Class<android.content.ContentProvider>, info.authority)
}

/** Loads an alrebex ad unit through the SDK and waits until it answers, which must be a success. */
fun loadAlrebex(unitId: String) {
    var ok: Boolean? = null
    SdkManager.getInstance().load(unitId) { ok = it }
    await { ok != null }
    assertTrue(ok!!)
}

/** Robolectric leaves an activity's window GONE to its views: the root hears that the app is visible, as a device's window manager tells it, and lays out. */
fun showWindow(activity: Activity) {
    (activity.window.decorView.parent as android.view.ViewRootImpl).dispatchAppVisibility(true)
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
}
