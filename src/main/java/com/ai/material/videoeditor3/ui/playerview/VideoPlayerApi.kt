/*
 * Declares the three views of the preview player that callers use. PlayerStartListener controls
 * playback set-up and export. PlayerStateListener adds, finds and removes tracks and filters.
 * PlayerProgressListener exposes read-only durations and the current position. Only the
 * declarations are given here; implementations supply the behaviour.
 */
package com.ai.material.videoeditor3.ui.playerview

import android.view.View
import com.ai.material.videoeditor3.ui.collector.Modification
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.skymedia.SkyAudioTrack
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyTrack
import com.yy.skymedia.SkyVideoTrack
import export.ExportCallback
import java.io.File

/** What the editor's preview player offers: its set-up and export, its timeline edits, its times. */
interface VideoPlayerApi {

    /** Set-up of the player and export of its timeline. */
    interface PlayerStartListener {
        fun setEnablePlayButton(enablePlayButton: Boolean)
        fun setEnableTouchToPause(enableTouchToPause: Boolean)
        fun initTimeline(json: SkyTimelineJSON?, config: TimelineConfig?, inputResPath: String)
        /**
         * The export result reaches the caller through the optional ExportCallback, and
         * cancelExport() ends a running export.
         */
        fun exportVideo(file: File, encodingParams: SkyEncodingParams, isHadWater: Boolean, callback: ExportCallback?)
        fun cancelExport()
        fun setWatermarkBtnVisible(isVisible: Boolean, callback: View.OnClickListener?)
    }

    /** The tracks and filters of the played timeline. */
    interface PlayerStateListener {
        /**
         * Null is possible, so callers must handle a player that has no timeline tracks.
         */
        val tracks: Array<SkyTrack>?
        fun appendVideoTrack(): SkyVideoTrack?
        fun appendAudioTrack(): SkyAudioTrack?
        fun removeTrack(track: SkyTrack)
        fun numberOfTracks(): Int
        /**
         * Returns null when no track has that name; findFilterByName does the same for filters.
         */
        fun findTrackByName(name: String): SkyTrack?
        fun findFilterByName(name: String?): SkyEffect?
        fun addFilter(descriptor: SkyEffectDescriptor?): SkyEffect?
        fun removeFilter(effect: SkyEffect?)
        /**
         * The map's values may be null, so an implementation must accept a name with no UI
         * configuration.
         */
        fun reloadFilterByNames(mo: Modification, modificationCollector: ModificationCollector, map: Map<String, UIInfoConf?>?)
        fun reloadSkyResByNames(mo: Modification)
    }

    /** The times of the played timeline, in ms. */
    interface PlayerProgressListener {
        val timeLineDurationMs: Long
        val videoDurationMs: Long
        val currentTimeMs: Long
        val audioDurationMs: Long
    }
}
