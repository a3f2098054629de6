/*
 * Serves templates from a CompactMap keyed by name, the same map that may also hold entries keyed
 * by DataTag, which ensureUnique inspects.
 */
package app.templates

import collection.CompactMap

import com.yandex.div.core.downloader.c_2

import tag.DataTag

import template.Template

class TemplateStorage(val templates: CompactMap<Any?, Any?> = CompactMap()) :
    TemplateSource<Template<*>> {

    // Fails when an entry is already registered for the tag.
    fun ensureUnique(tag: DataTag, databaseId: String) {
        (templates.getOrDefault(tag, null) as c_2?)?.let {
            throw NullPointerException()
        }
    }

    /**
     * A value under the name that is not a Template makes the cast throw.
     */
    override fun get(name: String): Template<*>? =
        templates.getOrDefault(name, null) as Template<*>?
}
