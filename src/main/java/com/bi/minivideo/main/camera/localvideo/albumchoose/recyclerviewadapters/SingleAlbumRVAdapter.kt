/*
 * Shows the images of one album as a grid, where each path is bound to a holder whose layout
 * depends on its position. The activity fills the adapter with setImagePaths, and getItemViewType
 * picks one of three layouts that onCreateViewHolder inflates. A tap checks the file behind that
 * path and either passes the path to the activity's selectImage or shows a size-limit toast.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose.recyclerviewadapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bi.baseui.utils.ToastUtils
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.AvatarChooseAlbumActivity
import java.io.File

class SingleAlbumRVAdapter(private val activity: AvatarChooseAlbumActivity) :
    RecyclerView.Adapter<SingleAlbumRVAdapter.ViewHolder>() {
    private var imagePaths: MutableList<String> = ArrayList()
    /**
     * These three values are used only between getItemViewType and onCreateViewHolder, so they
     * need only to differ from each other.
     */
    private val viewTypeSingle = 101
    private val viewTypeLeft = 102
    private val viewTypeRight = 103
    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        if (position >= 0 && position < imagePaths.size) {
            com.bi.basesdk.image.ImageLoader.loadImage(imagePaths.get(position), holder.image)
            holder.image.setOnClickListener {
                onImageClick(position)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // Any other view type falls back to the plain single layout.
        return if (viewType == viewTypeSingle) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.single_album_item, parent, false)
            ViewHolder(view)
        } else if (viewType == viewTypeLeft) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.single_album_item_left, parent, false)
            ViewHolder(view)
        } else if (viewType == viewTypeRight) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.single_album_item_right, parent, false)
            ViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.single_album_item, parent, false)
            ViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return imagePaths.size
    }

    override fun getItemViewType(position: Int): Int {
        // Layouts repeat every four items: positions 0 to 7 get left, single, single, right, left,
        // single, single, right.
        return when (position % 4) {
            0 -> {
                viewTypeLeft
            }
            3 -> {
                viewTypeRight
            }
            else -> {
                viewTypeSingle
            }
        }
    }

    /**
     * The caller's list is copied into the adapter's own list, so later edits to it are not seen
     * here.
     */
    fun setImagePaths(imagePaths: MutableList<String>) {
        this.imagePaths.clear()
        this.imagePaths.addAll(imagePaths)
    }

    private fun onImageClick(position: Int) {
        // A missing path or a directory is ignored with no feedback; only existing regular files
        // reach the size check.
        val f = File(imagePaths.get(position))
        if (f.exists()) {
            if (f.isFile) {
                // Size in megabytes
                if (f.length() ushr 20 > 5) {
                    // Shifting right by 20 gives whole megabytes, rounded down. For example,
                    // 6,291,455 bytes gives 5 and is accepted, while 6,291,456 bytes gives 6 and
                    // is rejected.
                    ToastUtils.showToast("The picture exceeds the 5MB size limitation.")
                } else {
                    activity.selectImage(imagePaths.get(position))
                }
            }
        }
    }

    class ViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var image: ImageView = rootView.findViewById<View>(R.id.image_item) as ImageView
            private set
    }
}
