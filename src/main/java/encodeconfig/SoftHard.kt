/*
 * Holds encode settings under their JSON key names for Gson; the Kotlin-side defaults turn soft
 * encoding and export_swdecoder on.
 */
package encodeconfig

import com.google.gson.annotations.SerializedName

data class SoftHard(
        @SerializedName("soft-encode")
        var softEncode: String = "1",
        @SerializedName("ffmpeg-export")
        var ffmpegExport: String = "0",
        @SerializedName("export_swdecoder")
        var exportSwDecoder: String = "1",
        @SerializedName("use-ffmpeg-mediacodec-dec")
        var ffpegMediaCodec: String = "0"
)
