package saveme

import android.os.Bundle
import java.io.Serializable
import java.lang.reflect.Field

/**
 * Saves the [Save] fields of an owner (its class and superclasses) into a bundle, keyed by the
 * declaring class and field name, and restores them from it. Values must be Serializable or null.
 */
internal class SaveMeInner {

    fun restore(owner: Any, bundle: Bundle) {
        fields(owner).forEach { field ->
            val key = key(field)
            if (bundle.containsKey(key)) field.set(owner, bundle.getSerializable(key))
        }
    }

    fun save(owner: Any, bundle: Bundle) {
        fields(owner).forEach { field ->
            bundle.putSerializable(key(field), field.get(owner) as Serializable?)
        }
    }

    private fun key(field: Field) = "saveme:${field.declaringClass.name}.${field.name}"

    private fun fields(owner: Any): List<Field> {
        val list = ArrayList<Field>()
        var type: Class<*>? = owner.javaClass
        while (type != null && type != Any::class.java) {
            type.declaredFields.filter { it.isAnnotationPresent(Save::class.java) }.forEach {
                it.isAccessible = true
                list.add(it)
            }
            type = type.superclass
        }
        return list
    }
}
