/*
 * Mutable data holder for a config string, an int id, an optional minimum version string and three
 * optional local file paths.
 */
package app.bgvideo

data class BgVideoPostParam(var config: String = "",
                            var bgVideoId: Int = 0,
                            var minVersion: String? = null,
                            var bgVideoLocalPath: String? = null,
                            var bgVideoLocalCover: String? = null,
                            var effectResultVideoPath: String? = null)
