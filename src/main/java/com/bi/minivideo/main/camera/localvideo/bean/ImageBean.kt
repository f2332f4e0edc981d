/*
 * Holds one image's store id, content uri, display name and file path.
 */
package com.bi.minivideo.main.camera.localvideo.bean

import android.net.Uri

data class ImageBean(val id: Long, val uri: Uri, val displayName: String, val path: String)
