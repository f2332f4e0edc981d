/*
 * Modification callbacks; only onChanged receives data, a ModificationCollector.
 */
package app.ui.action

import com.ai.material.videoeditor3.ui.collector.ModificationCollector

public interface ModificationListener {
    fun onChanged(modificationCollector: ModificationCollector)

    fun preChanged()

    fun onCancel();
}
