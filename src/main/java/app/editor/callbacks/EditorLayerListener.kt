/*
 * Listener for redraw requests, layer selection and deletion, text editing, and undo or redo
 * changes.
 */
package app.editor.callbacks

import com.dralavo.davinci.editor.layers.BaseLayer
import com.dralavo.davinci.editor.layers.TextLayer

interface EditorLayerListener {
    fun redraw()
    fun onEditText(layer: TextLayer)
    fun onLayerSelected(old: BaseLayer?, current: BaseLayer?)
    fun onLayerUndoChanged(undo: Boolean)
    fun onLayerRedoChanged(layer: BaseLayer, redo: Boolean)
    fun onLayerDeleted(layer: BaseLayer)
}
