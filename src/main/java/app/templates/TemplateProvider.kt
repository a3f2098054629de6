/*
 * Looks up templates by name in the map held by a ValueHolder, so resolve throws a parsing error
 * when the name is absent.
 */
package app.templates

import collection.CompactMap

import kotlin.reflect.q_2

import org.json.JSONObject

import template.Template

class TemplateProvider<T : Template<*>>(
    val holder: ValueHolder,
    type: q_2
) : TemplateSource<T> {
    override fun resolve(name: String, data: JSONObject): T =
        super.resolve(name, data)

    /**
     * The holder's value must be a CompactMap, or the cast throws; unknown names yield null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(name: String): T? =
        (holder.value as CompactMap<String, Template<*>?>).getOrDefault(name, null) as T?
}
