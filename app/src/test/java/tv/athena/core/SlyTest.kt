/*
 * Checks that Sly delivers a posted ConfigChangedEvent to the subscribed AppConfig only when the
 * main looper runs, that AppConfig then notifies the key's listener, and that after unSubscribe a
 * new event reaches no one.
 */
package tv.athena.core

import android.os.Looper
import app.settings.KeyChangedListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.core.sly.Sly

@RunWith(RobolectricTestRunner::class)
class SlyTest {
    @Test
    fun deliversToMessageBindingMethodsOnTheMainThreadUntilUnsubscribed() {
        val values = mutableListOf<String>()
        AppConfig.addConfigListener("sly_key", object : KeyChangedListener {
            override fun keyChanged(value: String) {
                values.add(value)
            }
        })
        Sly.subscribe(AppConfig)
        Sly.postMessage(ConfigChangedEvent(AppConfig.getBssCode(), listOf("sly_key")))
        // Posting only queues the event on the main thread; nothing is delivered until the looper
        // is idled.
        assertEquals(0, values.size)
        shadowOf(Looper.getMainLooper()).idle()
        // the key is not in the (empty) config: the listener gets ""
        assertEquals(listOf(""), values)

        Sly.unSubscribe(AppConfig)
        Sly.postMessage(ConfigChangedEvent(AppConfig.getBssCode(), listOf("sly_key")))
        shadowOf(Looper.getMainLooper()).idle()
        // Still one value, so the event posted after unSubscribe never reached AppConfig.
        assertEquals(1, values.size)
    }
}
