/*
 * Keeps no state and works on java.lang.reflect types alone: a declaring interface is checked
 * first, then a return type's type arguments are read, with any wildcard replaced by its first
 * upper bound. getSupertype rests on the private walk at the end, which tries the directly
 * implemented interfaces, then the superclass chain, recursing through whichever one can reach the
 * target.
 */
package tv.athena.util

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

/** Reflection helpers for turning annotated interfaces into requests. */
object ClazzTypeUtils {
    /** An API must be an interface of its own, not extending others. */
    @JvmStatic
    fun <T> validateService(service: Class<T>) {
        require(service.isInterface) { "API declarations must be interfaces." }
        require(service.interfaces.isEmpty()) { "API interfaces must not extend other interfaces." }
    }

    /** The body type of a call: the type argument of `IRequest<T>` (or of any one-argument type). */
    @JvmStatic
    fun getCallResponseType(returnType: Type): Type {
        require(returnType is ParameterizedType) { "Call return type must be parameterized as Call<Foo>" }
        val type = getTypeArgument(0, returnType)
        return if (type is WildcardType) type.upperBounds[0] else type
    }

    /**
     * Example: List<String> gives List, and a T[] gives Object[] because T maps to Any; a Type of
     * any other kind gives null.
     */
    @JvmStatic
    fun getRawType(type: Type): Class<*>? = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as? Class<*>
        is GenericArrayType -> getRawType(type.genericComponentType)?.let { java.lang.reflect.Array.newInstance(it, 0).javaClass }
        is TypeVariable<*> -> Any::class.java
        is WildcardType -> getRawType(type.upperBounds[0])
        else -> null
    }

    /** The parameterized form of [toResolve] as a supertype of [context] (whose raw type is [rawType]). */
    @JvmStatic
    fun getSupertype(context: Type, rawType: Class<*>, toResolve: Class<*>): ParameterizedType {
        val supertype = genericSupertype(context, rawType, toResolve)
        // The walk returns the raw class when it finds no generic form, so a raw or missing
        // supertype fails here.
        require(supertype is ParameterizedType) { "$context is not a parameterized ${toResolve.simpleName}" }
        return supertype
    }

    @JvmStatic
    fun getTypeArgument(index: Int, type: ParameterizedType): Type {
        val types = type.actualTypeArguments
        // Example: Map<String, Int> allows 0 and 1, while 2 fails with range [0,2).
        require(index in types.indices) { "Index $index not in range [0,${types.size}) for $type" }
        val argument = types[index]
        return if (argument is WildcardType) argument.upperBounds[0] else argument
    }

    private fun genericSupertype(context: Type, rawType: Class<*>, toResolve: Class<*>): Type {
        if (toResolve == rawType) return context
        // Interfaces are searched only for an interface target; a direct match returns the
        // interface as declared, such as Foo<Bar>, and an indirect one recurses with it as the
        // context.
        if (toResolve.isInterface) {
            rawType.interfaces.forEachIndexed { i, face ->
                if (face == toResolve) return rawType.genericInterfaces[i]
                if (toResolve.isAssignableFrom(face)) return genericSupertype(rawType.genericInterfaces[i], face, toResolve)
            }
        }
        var raw: Class<*> = rawType
        // Stops at an interface or at Object, whose superclass is null, and then yields the raw
        // target.
        while (!raw.isInterface) {
            val superclass = raw.superclass ?: break
            if (superclass == toResolve) return raw.genericSuperclass
            if (toResolve.isAssignableFrom(superclass)) return genericSupertype(raw.genericSuperclass, superclass, toResolve)
            raw = superclass
        }
        return toResolve
    }
}
