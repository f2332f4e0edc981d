/*
 * Minimal bound service whose binder returns the service instance itself; FileTransferProcess
 * passes this class to ForegroundNotifier.
 */
package tv.athena.filetransfer.impl.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class ForegroundAssistService : Service() {
    inner class LocalBinder : Binder() {
        val service: ForegroundAssistService
            get() = this@ForegroundAssistService
    }

    override fun onBind(intent: Intent): IBinder? {
        return LocalBinder()
    }
}
