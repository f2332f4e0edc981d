package com.bi.minivideo.main.camera.edit.model

import androidx.databinding.ObservableBoolean

/** An effect (filter, beauty) of the record and edit panels, as the panels list it. */
class LocalEffectItem {
    /** Whether the item is the chosen one of its panel. */
    val isChecked = ObservableBoolean(false)
}
