/*
 * Provides a value computed by init on the first get and reused afterwards.
 */
package util.lazy

import provider.ValueProvider

class LazyValue<out T: Any>(init: () -> T): ValueProvider<T> {

    val lazy: Lazy<T> = lazy(init)

    override fun get(): T = lazy.value
}
