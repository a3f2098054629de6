/*
 * Wraps a JSONObject as a JsonValue whose string is its toString.
 */
package app.core

import org.json.JSONObject

class JsonObjectValue(val json: JSONObject): JsonValue() {
    override fun asString(): String {
        return json.toString()
    }
}
