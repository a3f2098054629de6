// Stand-in for the one-method value provider interface that util.lazy.LazyValue implements.
package provider

interface ValueProvider<out T> {
    fun get(): T
}
