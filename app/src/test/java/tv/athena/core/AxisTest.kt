package tv.athena.core

import filetransfer.FileTransferService
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.http.HttpServiceImpl
import tv.athena.http.api.IHttpService

@RunWith(RobolectricTestRunner::class)
class AxisTest {
    @Test
    fun handsOutOneInstanceThroughTheBinderOrTheRegisteredClass() {
        val transfer = Axis.getService(IFileTransferService::class.java)
        assertTrue(transfer is FileTransferService)
        assertSame(transfer, Axis.getService(IFileTransferService::class.java))
        // no binder: found through its @ServiceRegister annotation
        assertTrue(Axis.getService(IHttpService::class.java) is HttpServiceImpl)
        assertNull(Axis.getService(Runnable::class.java))
    }
}
