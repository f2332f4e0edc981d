/*
 * Immutable value pairing a Long state with an Int tips count.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

data class ActionResult(val state: Long, val tips: Int) {
}
