/*
 * Pairs a bucket name, which defaults to "ALBUM", with its image path strings.
 */
package app.gallery

class ImageBucket(
    var bucketName: String = "ALBUM",
    var imageList: List<String> = mutableListOf()
)
