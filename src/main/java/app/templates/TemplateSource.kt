/*
 * Defines a named template lookup: implementers supply get, and the default resolve turns a null
 * result into a ParsingException that names the missing template and carries the JSON.
 */
package app.templates

import com.yandex.div.json.ParsingException
import com.yandex.div.json.ParsingExceptionReason

import kotlinx.coroutines.rx2.a_2

import org.json.JSONObject

import parsing.JsonSource

import template.Template

interface TemplateSource<T : Template<*>> {
    @Throws(ParsingException::class)
    fun resolve(name: String, json: JSONObject): T {
        var template: T?
        template = get(name)
        template?.let {
            return it
        }
        throw ParsingException(
            ParsingExceptionReason.MISSING_TEMPLATE,
            "Template '$name' is missing!",
            null,
            JsonSource(json),
            a_2.Z(json)
        )
    }

    /**
     * Must return null when nothing is registered under the name, since resolve relies on that to
     * raise the error.
     */
    operator fun get(name: String): T?
}
