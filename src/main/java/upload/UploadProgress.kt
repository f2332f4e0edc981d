package upload

/** Where an upload of filePath stands: the URL it will have, and bytes sent of all. */
data class UploadProgress(
    val filePath: String?,
    val url: String?,
    val completed: Boolean = false,
    val currentSize: Long = 0,
    val totalSize: Long = 0
)
