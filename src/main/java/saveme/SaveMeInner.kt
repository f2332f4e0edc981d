package saveme

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import java.lang.reflect.Field

/**
 * Saves the owner's [Save] fields (its class and superclasses) into a bundle and sets them back
 * from it. Values must be Parcelable or Serializable (boxed primitives and strings are).
 */
internal class SaveMeInner {
    fun save(owner: Any, bundle: Bundle) {
        for (field in saveFields(owner)) {
            when (val value = field.get(owner)) {
                null -> bundle.remove(key(field))
                is Parcelable -> bundle.putParcelable(key(field), value)
                is Serializable -> bundle.putSerializable(key(field), value)
            }
        }
    }

    fun restore(owner: Any, bundle: Bundle) {
        bundle.classLoader = owner.javaClass.classLoader
        for (field in saveFields(owner)) {
            if (bundle.containsKey(key(field))) {
                @Suppress("DEPRECATION")
                field.set(owner, bundle.get(key(field)))
            }
        }
    }

    private fun key(field: Field) = "saveme:" + field.declaringClass.name + "." + field.name

    private fun saveFields(owner: Any): List<Field> {
        val fields = mutableListOf<Field>()
        var type: Class<*>? = owner.javaClass
        while (type != null && type != Any::class.java) {
            type.declaredFields.filter { it.isAnnotationPresent(Save::class.java) }.forEach {
                it.isAccessible = true
                fields.add(it)
            }
            type = type.superclass
        }
        return fields
    }
}
