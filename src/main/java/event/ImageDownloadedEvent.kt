package event

/** An online gallery picture has been downloaded to path. */
class ImageDownloadedEvent(val id: String?, val url: String?, val path: String?, val fileLength: Long, val mimeType: String?)
