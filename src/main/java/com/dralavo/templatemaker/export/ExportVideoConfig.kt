package com.dralavo.templatemaker.export

/** What the maker exports: the media, the output file, its quality (0 normal, 1 high), frame rate and length (ms), and who makes it. */
class ExportVideoConfig {
    var quality = 0
    var uid = 0L
    var mediaConfig: ImagePicker? = null
    var frequencyEnabled = false
    var outputPath: String? = null
    var duration = 0L
    var videoFps = 30
        private set

    fun setFps(fps: Int) {
        videoFps = fps
    }
}

/** The media of an export: the background video and the music, with their volumes. */
class ImagePicker {
    var videoPath: String? = null
    var musicPath: String? = null
    var videoVolume = 1f
    var musicVolume = 1f
}
