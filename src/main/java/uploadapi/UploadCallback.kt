package uploadapi

import api.DownloadCallback

/** What a running upload reports; the same calls as a download's. */
typealias UploadCallback = DownloadCallback
