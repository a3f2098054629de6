/*
 * Base for JSON wrappers; asString gives each subclass's serialized text.
 */
package app.core

abstract class JsonValue {
    abstract fun asString(): String
}
