/*
 * Provider backed by Kotlin's synchronized lazy, so get computes once, then caches.
 */
package app.core

import javax.inject.Provider

class LazyValue<T : Any>(initializer: () -> T) : Provider<T> {
    private val lazy: Lazy<T> = lazy(initializer)

    override fun get(): T {
        return lazy.value
    }
}
