/*
 * Writes one text as a JSON string at each dotted path in keys, changing root in place and
 * returning it. An object step names a key and an array step an index. A missing key, an index
 * that is out of range or not a number, or a primitive in the way drops that path silently.
 */
package json

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/** Puts a text into a JSON document at key paths ("a.b.0.c": object keys and array indexes). */
object JsonKeyReplacer {
    @JvmStatic
    fun replace(word: String, root: JsonElement, keys: JsonArray): JsonElement {
        keys.forEach { key -> set(root, key.asString.split('.'), word) }
        return root
    }

    private fun set(node: JsonElement?, path: List<String>, word: String) {
        if (node == null || path.isEmpty()) return
        val step = path[0]
        val last = path.size == 1
        when {
            // On the last step the key is added or overwritten: for example, "a.b" on {"a":{}}
            // gives {"a":{"b":word}}.
            node is JsonObject -> if (last) node.add(step, JsonPrimitive(word)) else set(node.get(step), path.drop(1), word)
            node is JsonArray -> {
                val index = step.toIntOrNull() ?: return
                if (index !in 0 until node.size()) return
                if (last) node.set(index, JsonPrimitive(word)) else set(node.get(index), path.drop(1), word)
            }
        }
    }
}
