/*
 * Callback for layers being added or removed, and for a text layer needing editing.
 */
package app.editor.callbacks

import com.dralavo.davinci.editor.layers.BaseLayer
import com.dralavo.davinci.editor.layers.TextLayer

interface EditorCallback {

    fun onLayerAdded(layer: BaseLayer)

    fun onLayerRemoved(layer: BaseLayer)


    fun onEditText(layer: TextLayer)
}
