package com.dralavo.davinci

import java.io.Serializable

/** The editor's result: the exported picture and the photo it was cut from. */
class DavinciResult(val resultPath: String, val imagePath: String?) : Serializable
