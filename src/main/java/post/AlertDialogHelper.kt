package post

/** What a video post sends: its type (2 a video from the look pager), the video (a URL or a local file) and the cover. */
class AlertDialogHelper(val type: Int, val videoPath: String?, val coverPath: String?) {
    var materialId: String? = null
    var materialType: String? = null
}
