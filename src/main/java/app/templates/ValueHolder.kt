/*
 * Wraps one untyped value whose container depends on an integer type tag: a weak-keyed map, an
 * ordered JSON element map, null, an ad view or a CompactMap. Each accessor casts value to the
 * shape it expects, so callers must only use methods matching the holder's contents, or the cast
 * throws. As a TemplateSource it reads templates from a CompactMap and resolves through
 * TemplateResolver.
 */
package app.templates

import android.content.Context
import android.view.View

import collection.CompactMap

import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.yandex.div.json.ParsingException

import java.util.HashMap
import java.util.LinkedHashMap
import java.util.WeakHashMap

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import org.json.JSONObject

import template.Template

@Suppress("UNCHECKED_CAST")
class ValueHolder(var value: Any?, val type: Int) :
    TemplateSource<Template<*>> {
    /**
     * The type alone picks the initial container through createDefaultValue.
     */
    constructor(type: Int) : this(createDefaultValue(type), type)

    fun toJsonObject(): JsonObject = JsonObject(value as LinkedHashMap<String, JsonElement>)

    /**
     * Looks up the view's property map, then the named float array, and returns its first element;
     * any missing level, null entry or empty array yields NaN. E.g. a view mapped to alpha=[0.5,
     * 1.0] with name alpha gives 0.5.
     */
    fun getFloatValue(id: View?, name: String?): Float {
        val views = value as HashMap<View?, HashMap<String?, FloatArray?>?>
        if (views.containsKey(id)) {
            val properties = views[id]
            if (properties != null && properties.containsKey(name)) {
                val values = properties[name]
                if (values != null && values.isNotEmpty()) {
                    return values[0]
                }
            }
        }
        return Float.NaN
    }

    @Throws(ParsingException::class)
    override fun resolve(name: String, json: JSONObject): Template<*> =
        TemplateResolver.getTemplate(this, name, json)

    /**
     * A NAME_TAG holder prints its string in angle brackets, e.g. value x gives <x>, and a null
     * value gives <null>.
     */
    override fun toString(): String {
        return when (type) {
            NAME_TAG -> {
                "<${value as String?}>"
            }

            else -> {
                super.toString()
            }
        }
    }

    /**
     * Returns the element previously stored under the key, or null if there was none.
     */
    fun putElement(key: String, element: JsonElement): JsonElement? =
        (value as LinkedHashMap<String, JsonElement>).put(key, element)

    override fun get(name: String): Template<*>? =
        (value as CompactMap<String, Template<*>?>).getOrDefault(name, null)

    /**
     * Wraps a new AppLovinAdView and tags the holder ADS_TAG.
     */
    constructor(app: AppLovinSdk?, size: AppLovinAdSize?, activity: Context?) : this(
        AppLovinAdView(app, size, activity), ADS_TAG
    )
}

private const val ADS_TAG = 2
private const val SCROLL_TAG = 6
private const val NAME_TAG = 7
private const val DIV_DATA_TAG = 8
private const val MEDIA_TAG = 9

// Picks the backing container that matches the holder's type; any unlisted type keeps templates.
private fun createDefaultValue(type: Int): Any? = when (type) {
    SCROLL_TAG -> WeakHashMap<Any, Any?>()
    DIV_DATA_TAG -> LinkedHashMap<String, JsonElement>()
    // The media holder starts with no value; value is a var, so it can be assigned later.
    MEDIA_TAG -> null
    else -> CompactMap<Any, Any?>()
}
