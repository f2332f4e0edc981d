/*
 * Shows one RecyclerView row per image bucket, with the bucket's name, its image count and a cover
 * loaded from its first image. The activity supplies buckets through setAlbums; the adapter copies
 * them into its own list, and binding reads from that list by position. Tapping a row hands the
 * bound bucket back to the activity's openAlbum, so the adapter keeps no selection state of its
 * own.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose.recyclerviewadapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.ImageBucket
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.AvatarChooseAlbumActivity

class AllAlbumRVAdapter(private val activity: AvatarChooseAlbumActivity) :
    RecyclerView.Adapter<AllAlbumRVAdapter.ViewHolder>() {
    /**
     * Owned by the adapter: setAlbums refills this list in place, so later changes to the caller's
     * list do not reach the adapter.
     */
    private var albums: MutableList<ImageBucket> = ArrayList()
    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // Positions outside the list leave the holder's views as they were.
        if (position >= 0 && position < albums.size) {
            val album: ImageBucket = albums.get(position)
            holder.albumName.setText(album.bucketName)
            holder.albumImageNumber.setText(album.imageList.size.toString())
            // The first image of the album serves as its cover
            if (album.imageList.size > 0) {
                com.bi.basesdk.image.ImageLoader.loadImage(album.imageList.get(0), holder.albumCover)
            }
            // The listener captures the bucket bound here, so a recycled row always opens the
            // album it currently shows.
            holder.rootView.setOnClickListener {
                onAlbumClick(album, it)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.all_album_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return albums.size
    }

    fun setAlbums(albums: MutableList<ImageBucket>) {
        this.albums.clear()
        this.albums.addAll(albums)
    }

    private fun onAlbumClick(
        album: ImageBucket,
        view: View
    ) {
        activity.openAlbum(album)
    }

    /**
     * Views are looked up once per holder, and binding then only sets their content.
     */
    class ViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        lateinit var albumCover: ImageView
        lateinit var albumName: TextView
        lateinit var albumImageNumber: TextView

        init {
            albumName = rootView.findViewById<View>(R.id.album_name) as TextView
            albumImageNumber = rootView.findViewById<View>(R.id.album_image_number) as TextView
            albumCover = rootView.findViewById<View>(R.id.album_cover) as ImageView
        }
    }
}
