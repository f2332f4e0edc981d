/*
 * Shows the music input as a cell extending InputMusicComponent, displaying the chosen track's
 * cover image with a shadow and tips overlay. A tap first backs up the default music and calls
 * syncMusicLyric and syncMusicSegments with false. It then opens the music picker, limited to mp3
 * and aac files, with the bean's maxLength and the sequenceNumber request code. Last, it logs a
 * statistics event tagged with extraKey.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ai.material.videoeditor3.R
import com.bumptech.glide.Glide
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.mediapicker.MusicBean

class InputMusicCellComponent(context: Context, container: ViewGroup) : InputMusicComponent(context, container) {

    private lateinit var rootView: View
    private lateinit var imageView: ImageView
    private lateinit var shadowView: View
    private lateinit var tipsView: View

    override fun updateMusicInfo(bean: MusicBean?) {
        // A null bean shows the add-music placeholder and hides both overlays. A non-null bean
        // loads its imgUrl through Glide and shows the overlays.
        if (bean == null) {
            imageView.setImageResource(R.drawable.video_editor_ic_add_music)
            shadowView.visibility = View.GONE
            tipsView.visibility = View.GONE
        } else {
            Glide.with(imageView).load(bean.imgUrl).into(imageView)
            shadowView.visibility = View.VISIBLE
            tipsView.visibility = View.VISIBLE
        }
    }


    /**
     * Does nothing in this cell.
     */
    override fun updateLyricButton() {

    }

    override fun initViews() {
        val listener = View.OnClickListener {
            // These three calls run before the picker opens, so the backup and the sync flags are
            // set before any pick happens.
            this.backupDefaultMusic()
            this.syncMusicLyric(false)
            this.syncMusicSegments(false)
            mediaPicker.startMusicPickerForResult(
                fragment,
                inputBean.maxLength,
                arrayOf("mp3", "aac"),
                sequenceNumber
            )

            AppServices.getInstance().getStatService().onEvent("MaterialLocalVideoSelectMusic", this.extraKey)
        }
        // The listener is attached to the tips view, the shadow and the root, but not to
        // imageView.
        tipsView.setOnClickListener(listener)
        shadowView.setOnClickListener(listener)
        rootView.setOnClickListener(listener)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_music_cell, container, false)
        rootView = view
        imageView = rootView.findViewById(R.id.image_view)
        shadowView = rootView.findViewById(R.id.shadow_view)
        tipsView = rootView.findViewById(R.id.tips_view)
        return rootView
    }

}
