package com.ai.fly.settings

import android.os.Looper
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** O1 clear cache: the settings' helper sizes the cache directories, deletes them, and then finds nothing. */
@RunWith(RobolectricTestRunner::class)
class ClearCacheTest {

    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        start { result = it }
        val end = System.currentTimeMillis() + 10_000
        while (result == null) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result!!
    }

    @Test
    fun sizesAndClearsTheCacheDirectories() {
        RuntimeContext.setContext(RuntimeEnvironment.getApplication())
        val temp = AppCacheFileUtil.getDir("temp").apply { mkdirs() }
        java.io.File(temp, "a.bin").writeBytes(ByteArray(3 * 1024 * 1024 / 2))
        val helper = CacheCleanHelper()

        assertEquals("1.5M" to 3L * 1024 * 1024 / 2, await<Pair<String, Long>> { done -> helper.calcCacheSize { s, n -> done(s to n) } })
        await<Unit> { done -> helper.cleanCache { done(Unit) } }
        assertFalse(temp.exists())
        assertEquals("0M" to 0L, await<Pair<String, Long>> { done -> helper.calcCacheSize { s, n -> done(s to n) } })
    }
}
