/*
 * Checks the Axis service lookup: repeated lookups return the same instance, an interface resolves
 * through its binder or, without one, through its registration, and an unknown type gives null.
 * The second test starts a lookup on a background thread and makes a second lookup while
 * SlowService.init is still running, to show that the caller waits; SlowService and its binder are
 * declared below for this.
 */
package tv.athena.core

import filetransfer.FileTransferService
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis
import tv.athena.core.axis.AxisLifecycle
import tv.athena.core.axis.AxisProvider
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.http.HttpServiceImpl
import tv.athena.http.api.IHttpService
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AxisTest {
    @Test
    fun handsOutOneInstanceThroughTheBinderOrTheRegisteredClass() {
        val transfer = Axis.getService(IFileTransferService::class.java)
        assertTrue(transfer is FileTransferService)
        assertSame(transfer, Axis.getService(IFileTransferService::class.java))
        // no binder: found through its @ServiceRegister annotation
        assertTrue(Axis.getService(IHttpService::class.java) is HttpServiceImpl)
        // Runnable has neither a binder nor a registration, so the lookup returns null instead of
        // throwing.
        assertNull(Axis.getService(Runnable::class.java))
    }

    @Test
    fun aSecondCallerWaitsForTheServiceThatIsStillStarting() {
        // This first lookup builds SlowService and runs its init on the background thread.
        thread { Axis.getService(SlowService::class.java) }
        // Waiting on the latch ensures init has begun, so the next lookup really overlaps it.
        SlowService.starting.await()
        // ready turns true only after the 300 ms sleep, so true here means this lookup waited for
        // init to end.
        assertTrue(Axis.getService(SlowService::class.java)!!.ready)
    }
}

class SlowService : AxisLifecycle {
    /**
     * Volatile because it is written on the background thread and read on the test thread.
     */
    @Volatile var ready = false

    override fun init() {
        starting.countDown()
        Thread.sleep(300)
        ready = true
    }

    override fun unInit() {}

    companion object {
        val starting = CountDownLatch(1)
    }
}

/**
 * Its buildAxisPoint is how Axis obtains SlowService, since SlowService carries no registration.
 */
class `SlowService$$AxisBinder` : AxisProvider<SlowService> {
    override fun buildAxisPoint(clazz: Class<SlowService>) = SlowService()
}
