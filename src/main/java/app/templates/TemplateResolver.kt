/*
 * Returns the template a source holds under a name, or throws a ParsingException with reason
 * MISSING_TEMPLATE carrying the JSON that referenced it. ValueHolder routes its resolve through
 * here.
 */
package app.templates

import com.yandex.div.json.ParsingException
import com.yandex.div.json.ParsingExceptionReason

import kotlinx.coroutines.rx2.a_2

import org.json.JSONObject

import parsing.JsonSource

import template.Template

object TemplateResolver {
    @Throws(ParsingException::class)
    fun <T : Template<*>> getTemplate(
        source: TemplateSource<T>, name: String, json: JSONObject,
    ): T {
        var template: T?
        template = source[name]
        template?.let {
            return it
        }
        throw ParsingException(
            ParsingExceptionReason.MISSING_TEMPLATE,
            "Template '$name' is missing!",
            null, JsonSource(json), a_2.Z(json)
        )
    }
}
