/*
 * Wraps a JSONArray as a JsonValue whose string is its toString.
 */
package app.core

import org.json.JSONArray

class JsonArrayValue(val array: JSONArray): JsonValue() {
    override fun asString(): String {
        return array.toString()
    }
}
