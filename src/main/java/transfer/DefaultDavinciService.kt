package transfer

import api.TransferListener

/** Sends each task event back to the client that asked. */
interface DefaultDavinciService : TransferListener {
    fun sendResponse(url: String, type: Int, response: Any)

    override fun onEvent(url: String, code: Int, data: Any?) {
        sendResponse(url, code, data ?: return)
    }
}
