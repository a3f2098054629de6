/*
 * Pairs a string id with a JSON object; Ready is its plain data-class implementation.
 */
package app.ready

import org.json.JSONObject

interface ReadyPayload {
    val id: String
    val data: JSONObject

    data class Ready(
        override val id: String,
        override val data: JSONObject,
    ) : ReadyPayload
}
