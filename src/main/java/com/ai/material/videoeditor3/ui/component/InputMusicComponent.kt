/*
 * Lets the user swap a template's default music for a picked audio file, and can restore the
 * default music, lyric and segment files later from backups. Clicking the row first backs up the
 * default files, then opens the music picker. onActivityResult passes the chosen MusicBean to
 * onMusicPicked, which copies the clip to a per-input wav file, refreshes the views and starts a
 * lyric download. Clearing calls resetMusic, which points output back at the backup copy and
 * restores the lyric and segment backups. Views stay null until createView runs, so every UI call
 * uses safe calls, and each state change that affects output ends with dispatchInputChangeEvent.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import logging.errorWithThrowable
import logging.debugDefault
import logging.info
import logging.warn
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.lrc.LyricUtils
import com.dralavo.commonutil.util.DensityUtil
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.mediapicker.MusicBean
import com.yy.bi.videoeditor.pojo.InputBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import saveme.Save
import tv.athena.util.common.FileUtils
import java.io.File

open class InputMusicComponent(context: Context, container: ViewGroup) : BaseInputComponent<MusicBean>(context, container) {
    companion object {
        const val TAG = "InputMusicComponent"
        const val LOAD_LYRIC_TAG = "load_lyric_tag"
    }

    private var titleText: TextView? = null
    private var clearText: TextView? = null
    private var chooseImage: ImageView? = null
    private var lyricButton: TextView? = null

    /**
     * A null value means the template's default music is in use; hasMusic and the clear logic rely
     * on this.
     */
    @JvmField
    @Save
    var musicBean: MusicBean? = null
    /**
     * Set in onInputBeanSet only when the template ships a lyric file; the lyric button can only
     * appear when this is true.
     */
    private var hasLyric: Boolean = false

    /**
     * Working audio path for output; after resetMusic it points at the backup of the default
     * music.
     */
    @JvmField
    @Save
    var musicWtpPath: String? = null

    /**
     * Path of the picked file as chosen, as opposed to the clip that is copied into musicWtpPath.
     */
    @JvmField
    @Save
    var sourcePath: String? = null

    /**
     * An empty value means no lyric is applied; switchLyric parks a hidden lyric in
     * lyricBackupPath instead.
     */
    @JvmField
    @Save
    var lyricPath: String = ""

    @JvmField
    @Save
    var lyricBackupPath: String = ""

    /**
     * The name includes the input's type and id, so each input has its own backup; the !! throws
     * if the path cannot be resolved.
     */
    private val backupMusicFile: File by lazy {
        File(resolveAbsolutePath("backup_original_wtp_${inputBean.type}_${inputBean.id}.wav")!!)
    }
    private val lyricFile: File by lazy {
        File(inputBean.getMusicLyric(getInputResourcePath()))
    }
    private val backupLyricFile: File by lazy {
        File(inputBean.getMusicLyric(getInputResourcePath()) + ".bak")
    }

    /**
     * Null when the input has no segment path, so syncMusicSegments then only logs.
     */
    private val segmentsFile: File? by lazy {
        val path = inputBean.segmentRelativePath
        if (path.isNullOrEmpty()) {
            null
        } else {
            File(resolveAbsolutePath(path)!!)
        }
    }
    private val backupSegmentsFile: File? by lazy {
        val path = inputBean.segmentRelativePath
        if (path.isNullOrEmpty()) {
            null
        } else {
            File(resolveAbsolutePath(inputBean.segmentRelativePath + ".bak")!!)
        }
    }

    override fun onInitialize() {
        updateMusicInfo(musicBean)
    }

    private fun onDownloadLyricSuccess(filepath: String) {
        lyricPath = filepath
        updateLyricButton()
        info(TAG, "download Lyric complete(2)")
        dispatchInputChangeEvent()
    }

    /**
     * Keeps only the first backup: once a regular file exists, later picks return early and cannot
     * overwrite the original default with a picked track.
     */
    protected fun backupDefaultMusic() {
        // 备份音乐文件
        if (backupMusicFile.exists() && backupMusicFile.isFile) {
            return
        }
        // The copy runs on the IO dispatcher, so the backup may not exist yet when this method
        // returns.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // A directory at the backup path would make copyTo fail, so it is removed first.
                if (backupMusicFile.exists() && !backupMusicFile.isFile) {
                    backupMusicFile.deleteRecursively()
                }
                File(resolveAbsolutePath(inputBean.path)!!).copyTo(backupMusicFile, true)
            } catch (e: Exception) {
                errorWithThrowable(TAG, "backupDefaultMusic copyFile error", e)
                try {
                    // Deletes a partial copy so the isFile check above does not treat it as a
                    // valid backup on the next call.
                    backupMusicFile.delete()
                } catch (e2: Exception) {
                }
            }
        }
    }

    /**
     * With restore set, copies the .bak file over the lyric file; otherwise it makes a backup only
     * when the lyric exists and no .bak exists yet, so the first backup survives repeated picks.
     */
    protected fun syncMusicLyric(restore: Boolean) {
        if (restore) {
            if (backupLyricFile.exists()) {
                try {
                    backupLyricFile.copyTo(lyricFile, true)
                } catch (e: Exception) {
                    errorWithThrowable(TAG, "restoreMusicLyric fail", e)
                }
            } else {
                debugDefault(TAG, "restoreMusicLyric fail: backupMusicLyricFile not found")
            }
        } else {
            if (!lyricFile.exists() || backupLyricFile.exists()) {
                debugDefault(TAG, "backupMusicLyric fail: lrcFile not found | lrcBak is exist")
            } else {
                try {
                    lyricFile.copyTo(backupLyricFile, true)
                } catch (e: Exception) {
                    errorWithThrowable(TAG, "backupMusicLyric fail", e)
                }
            }
        }
    }

    /**
     * Mirrors syncMusicLyric for the segments file; both branches do nothing but log when the
     * input has no segment path.
     */
    protected fun syncMusicSegments(restore: Boolean) {
        if (restore) {
            if (backupSegmentsFile?.exists() == true) {
                try {
                    backupSegmentsFile?.copyTo(segmentsFile!!, true)
                } catch (e: Exception) {
                    errorWithThrowable(TAG, "restoreMusicSegments fail", e)
                }
            } else {
                debugDefault(TAG, "restoreMusicSegments fail: bak not found")
            }
        } else {
            if (segmentsFile?.exists() == true && backupSegmentsFile?.exists() != true) {
                segmentsFile?.copyTo(backupSegmentsFile!!, true)
            } else {
                debugDefault(TAG, "backup MusicSegments fail: segmentsFile not found")
            }
        }
    }

    /**
     * Moves the path between lyricPath and lyricBackupPath; e.g. lyricPath "a.lrc" closed gives
     * backup "a.lrc" and path "", and opening reverses that.
     */
    private fun switchLyric(open: Boolean) {
        if (open) {
            if (lyricBackupPath.isNotEmpty()) {
                lyricPath = lyricBackupPath
                lyricBackupPath = ""
            } else {
                warn(TAG, "close music lyric fail: lrcBakFile not found")
            }
        } else {
            if (lyricPath.isNotEmpty()) {
                lyricBackupPath = lyricPath
                lyricPath = ""
            } else {
                warn(TAG, "close music lyric fail: lrcFile not found")
            }
        }
        dispatchInputChangeEvent()
    }

    fun getLyricPath(): String {
        return lyricPath
    }

    fun getSourcePath(): String? {
        return sourcePath
    }

    open fun getMusicWtpPath(): String? {
        return musicWtpPath
    }

    fun hasMusic(): Boolean {
        return musicBean != null
    }

    /**
     * The backups run before the picker opens, so the defaults are saved before a pick can change
     * anything.
     */
    private fun onMusicSelect(view: View) {
        backupDefaultMusic()
        syncMusicLyric(false)
        syncMusicSegments(false)
        mediaPicker.startMusicPickerForResult(fragment, inputBean.maxLength, arrayOf("mp3", "aac"), sequenceNumber)
        AppServices.getInstance().statistics().onEvent("MaterialLocalVideoSelectMusic", getExtraKey())
    }

    /**
     * Title precedence: a non-empty name, then the file name of the path, then the template title,
     * which also hides the clear button.
     */
    open fun updateMusicInfo(music: MusicBean?) {
        val name = music?.name
        val path = music?.path
        if (name != null && name.isNotEmpty()) {
            titleText?.text = name
            clearText?.visibility = View.VISIBLE
        } else if (path != null) {
            val file = File(path)
            // Only reached when name is null or empty, so the file name is shown.
            titleText?.text = if (TextUtils.isEmpty(name)) file.name else name
            clearText?.visibility = View.VISIBLE
        } else {
            titleText?.text = inputBean.title
            clearText?.visibility = View.GONE
        }

        // The lyric button is considered only while custom music is shown; otherwise the choose
        // icon takes its place.
        if (clearText?.visibility == View.VISIBLE) {
            updateLyricButton()
        } else {
            lyricButton?.visibility = View.GONE
            chooseImage?.visibility = View.VISIBLE
        }
    }

    /**
     * Clears the picked state and restores the lyric and segment backups, so output goes back to
     * the template's defaults.
     */
    private fun resetMusic() {
        musicWtpPath = backupMusicFile.absolutePath
        lyricPath = ""
        musicBean = null
        syncMusicLyric(true)
        syncMusicSegments(true)
        updateLyricButton()
        dispatchInputChangeEvent()
    }

    open fun updateLyricButton() {
        // A tag of 0 marks the lyric as shown; onLyricBtnClick flips it to 1 when hidden.
        if (hasLyric && lyricPath.isNotEmpty()) {
            lyricButton?.tag = 0
            lyricButton?.setText(R.string.video_editor_hide_lyric)
            lyricButton?.visibility = View.VISIBLE
            chooseImage?.visibility = View.GONE
        } else {
            lyricButton?.visibility = View.GONE
            chooseImage?.visibility = View.VISIBLE
        }
    }

    private fun onClearMusicClick(view: View) {
        clearText?.visibility = View.GONE
        titleText?.text = inputBean.title
        resetMusic()
        AppServices.getInstance().statistics().onEvent("MaterialLocalVideoRestoreDefaultMusic", getExtraKey())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending lyric download by its shared tag, so the success callback cannot run
        // after destroy.
        LyricUtils.getInstance().cancelDownload(LOAD_LYRIC_TAG)
    }

    override fun onInputBeanSet(bean: InputBean) {
        // hasLyric is set before onInitialize, so the updateLyricButton call inside it sees the
        // current value.
        hasLyric = FileUtils.isFileExists(inputBean.getMusicLyric(getInputResourcePath()))
        onInitialize()
    }

    override fun initViews() {
        val listener = View.OnClickListener(this::onMusicSelect)
        titleText?.setOnClickListener(listener)
        chooseImage?.setOnClickListener(listener)
        rootView?.setOnClickListener(listener)
        titleText?.setOnClickListener(listener)

        clearText?.setOnClickListener(this::onClearMusicClick)
        lyricButton?.setOnClickListener(this::onLyricBtnClick)
    }

    private fun onLyricBtnClick(view: View) {
        // The tag cast assumes updateLyricButton has already set the tag to an Int.
        if (lyricButton?.tag as Int == 1) {
            //显示
            lyricButton?.tag = 0;
            lyricButton?.setText(R.string.video_editor_hide_lyric)
            switchLyric(true)
        } else {
            //隐藏
            lyricButton?.tag = 1;
            lyricButton?.setText(R.string.video_editor_show_lyric)
            switchLyric(false)
        }
    }

    private var rootView: View? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val rootView = inflater.inflate(R.layout.video_editor_3_input_music, container, false);

        titleText = rootView.findViewById(R.id.title_tv)
        clearText = rootView.findViewById(R.id.clear_tv)
        chooseImage = rootView.findViewById(R.id.choose_image)
        lyricButton = rootView.findViewById(R.id.lyric_btn)
        this.rootView = rootView
        // Leaves 160dp for the other controls; e.g. a 1080px screen at density 3 gives 1080 - 480
        // = 600px.
        titleText?.maxWidth = DensityUtil.getScreenWidth() - DensityUtil.dip2px(160f);

        return rootView
    }

    override fun handleEnabledChange(value: Boolean): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Both codes are claimed and return true, but only a result for sequenceNumber is parsed.
        if (requestCode != sequenceNumber && requestCode != this.requestCode) {
            return false
        }
        if (requestCode == sequenceNumber) {
            val musicBean = mediaPicker.parseMusicResult(requestCode, resultCode, data)
            // Results with no path are dropped silently; a picker cancel leaves the current music
            // unchanged.
            if (musicBean != null && !musicBean.path.isNullOrEmpty()) {
                onMusicPicked(musicBean)
            }
        }

        return true
    }

    /**
     * Rejects a missing source with a toast, then prefers the trimmed clip over the full file when
     * the picker supplies one.
     */
    private fun onMusicPicked(music: MusicBean) {
        val src = File(music.path)
        if (!src.exists() || !src.isFile) {
            AppServices.getInstance().toast().show(getString(R.string.video_editor_music_path_error, music.path.orEmpty()))
            return
        }
        sourcePath = music.path
        // The old lyric is cleared before the new download, so a failed download leaves no lyric
        // applied.
        lyricPath = ""
        val bean = inputBean
        val clip = if (music.clipPath.isNullOrEmpty()) src else File(music.clipPath)
        if (clip.exists() && clip.isFile) {
            musicBean = music
            // The working file is named by type and id, so a new pick overwrites the previous pick
            // for the same input.
            musicWtpPath = resolveAbsolutePath("music_wtp_${bean.type}_${bean.id}.wav")
            try {
                // A failed copy falls back to the template's default music.
                clip.copyTo(File(musicWtpPath!!), true)
            } catch (e: Exception) {
                e.printStackTrace()
                AppServices.getInstance().toast().show(getString(R.string.video_editor_music_path_error, music.path.orEmpty()))
                resetMusic()
                onInitialize()
                return
            }
            onInitialize()
            // The callback stores the downloaded lyric path, updates the button and tells
            // listeners about the change.
            LyricUtils.getInstance().downloadLyric(LOAD_LYRIC_TAG, music.lyricUrl) {
                onDownloadLyricSuccess(it)
            }
        } else {
            AppServices.getInstance().toast().show(getString(R.string.video_editor_music_path_error, music.path.orEmpty()))
        }
    }

}
