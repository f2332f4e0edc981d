package com.dralavo.venus.bean

/** The state of one Venus model's download and unzip (state 4 unzipping, 6 done; progress 0..1). */
class VenusBean(
        val zipFilePath: String,
        val venusFileDir: String,
        val venusType: String,
        val url: String,
        val state: Int,
        val progress: Float
)
