package tv.athena.util

import java.lang.reflect.Type

/** JSON to and from objects, as [JsonUtils] does it. */
object JsonParser {
    @JvmStatic
    fun <T> fromJson(json: String, clazz: Class<T>): T = JsonUtils.fromJson(json, clazz)

    @JvmStatic
    fun <T> fromJson(json: String, type: Type): T = JsonUtils.fromJson(json, type)

    @JvmStatic
    fun toJson(value: Any?): String = JsonUtils.toJson(value)
}
