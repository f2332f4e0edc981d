package mt.service.template

import android.content.Context
import androidx.annotation.Keep
import java.io.File
import java.util.HashMap

/**
 * currentMaterial and setLastMaterial use Any, so callers cast to the concrete material type.
 * domake receives a mutable HashMap of arbitrary values.
 */
@Keep
interface IMaterialService {
    /**
     * setup
     */
    fun setup()

    /**
     * show material intro page
     */
    fun showIntro(classify: String, context: Context)

    /**
     * to make one material
     */
    fun domake(materialId: String, data: HashMap<String, Any>)

    /**
     * show me last material
     */
    fun currentMaterial(): Any?

    /**
     * save last material
     */
    fun setLastMaterial(material: Any)

    /**
     * get edit material images
     */
    fun getMaterialEditImg(): List<File>

}
