/*
 * Several unrelated roles share one class: Room preference access, a serializer cache, a
 * URL-rewriting image loader, a forwarding Rx observer, a lazy holder, a view property delegate
 * and an analytics message router. Each method reads first and second through casts, so the
 * constructor used decides which methods work, and another role's method may throw
 * ClassCastException or NullPointerException.
 */
package app.core

import analytics.AnalyticsEventReceiver
import analytics.DefaultEventReceiver
import analytics.OriginEventReceiver

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.work.impl.WorkDatabase_Impl

import android.os.Bundle
import android.util.Log
import android.view.View

import com.android.billingclient.api.BillingResult
import com.yandex.mobile.ads.impl.xx

import images.DefaultImageUrlTransformer
import images.ImageDownloadCallback
import images.ImageLoader
import images.ImageUrlTransformer
import images.LoadReference
import images.ProvidedImageLoaderAdapter

import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableHelper

import java.util.ConcurrentModificationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

import kotlin.reflect.KClass
import kotlin.reflect.KProperty

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.CacheEntry
import kotlinx.serialization.internal.SerializerCache

import prefs.Preference
import prefs.PreferenceDao
import prefs.PreferenceInsertionAdapter

import reactive.SingleObserver

import reporting.TagEventReporter

/**
 * Holds two untyped slots; each constructor fills them for one of the roles implemented below.
 */
@Suppress("UNCHECKED_CAST")
class ServiceAdapter : ImageLoader, SingleObserver<Any?>, SerializerCache<Any?>, PreferenceDao {
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    /**
     * Purchases go to first and the billing result to second, the reverse of the parameter order.
     */
    constructor(billingResult: BillingResult, purchases: ArrayList<*>) {
        first = purchases
        second = billingResult
    }

    constructor(first: Any?, second: Any?) {
        this.first = first
        this.second = second
    }

    /**
     * Image requests go through the adapter in first after passing the single default transformer
     * in second.
     */
    constructor(providedImageLoader: xx) {
        first = ProvidedImageLoaderAdapter(providedImageLoader)
        second = listOf(DefaultImageUrlTransformer())
    }

    constructor(@Suppress("UNUSED_PARAMETER") unused: Int) {
        first = 1
        second = 1
    }

    /**
     * get calls the compute function in first and fills the initially empty concurrent map in
     * second.
     */
    constructor(compute: (KClass<*>) -> KSerializer<*>?) {
        first = compute
        second = ConcurrentHashMap<Class<*>, CacheEntry<Any?>>()
    }

    constructor(initializer: () -> Any?) {
        first = initializer
    }

    constructor()

    /**
     * b and c are called before the insert, m only after it returns, and j in finally; an insert
     * that throws skips m but still reaches j.
     */
    override fun runInTransaction(body: Preference) {
        val db: RoomDatabase = first as WorkDatabase_Impl
        db.b()
        db.c()
        try {
            (second as PreferenceInsertionAdapter).insert(body)
            db.m()
        } finally {
            db.j()
        }
    }

    override fun getLongPreference(key: String): Long? {
        val _statement = RoomSQLiteQuery.c(1, "SELECT long_value FROM Preference where `key`=?").apply {
            bindString(1, key)
        }
        val db: RoomDatabase = first as WorkDatabase_Impl
        db.b()
        val _cursor = kotlinx.coroutines.rx2.a_2.W(db, _statement, false)
        try {
            val _result: Long?
            if (_cursor.moveToFirst()) {
                val _cursorIndexOfLongValue = 0
                // A missing row and a NULL long_value both give null, so callers cannot tell them
                // apart.
                _result = if (_cursor.isNull(_cursorIndexOfLongValue)) null else _cursor.getLong(_cursorIndexOfLongValue)
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun get(key: KClass<Any>): KSerializer<Any?>? {
        val cache = second as ConcurrentHashMap<Class<*>, CacheEntry<Any?>>
        val serializer = first as (KClass<*>) -> KSerializer<*>?
        val entry = cache.getOrPut(key.java) {
            CacheEntry(serializer(key) as KSerializer<Any?>?)
        }
        return entry.serializer
    }

    fun reportEvent(context: com.yandex.div.core.view2.e_2, name: String) {
        val dataTag = context.a.getDataTag()
        (first as TagEventReporter).report(dataTag, name)
    }

    fun resolve(): Any {
        // If the initializer returns null, second stays null, so every call reruns it and then
        // throws ConcurrentModificationException.
        if (second == null) {
            second = (first as () -> Any?).invoke()
        }
        return second ?: throw ConcurrentModificationException("Set to null by another thread")
    }

    operator fun getValue(thisRef: View, property: KProperty<*>): Any? = first

    fun onMessageTriggered(id: Int, extras: Bundle) {
        val message = "Analytics listener received message. ID: $id, Extras: $extras"
        if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
            Log.v("FirebaseCrashlytics", message, null)
        }

        val name = extras.getString("name")
        if (name != null) {
            // Missing params become an empty Bundle, so extras holding only a name have no _o and
            // go to the receiver in second; a null receiver drops the event.
            val params = extras.getBundle("params") ?: Bundle()
            val listener: AnalyticsEventReceiver? = if ("clx" == params.getString("_o")) {
                first as OriginEventReceiver?
            } else {
                second as DefaultEventReceiver?
            }
            listener?.onEvent(params, name)
        }
    }

    operator fun setValue(thisRef: View, property: KProperty<*>, value: Any?) {
        var result = value
        val transform = second as ((Any?) -> Any?)?
        if (transform != null) {
            val transformed = transform(value)
            if (transformed != null) {
                result = transformed
            }
        }
        // The slot changes and layout is requested only when the new value differs from first by
        // equals; setting 5 twice requests layout once.
        if (first != result) {
            first = result
            thisRef.requestLayout()
        }
    }

    override fun hasSvgSupport(): Boolean? = false

    override fun loadImage(imageUrl: String, callback: ImageDownloadCallback): LoadReference {
        // Transformers run in list order, each receiving the previous output; an empty list leaves
        // the URL unchanged.
        val resolvedUrl = (second as List<ImageUrlTransformer>).fold(imageUrl) { url, transformer -> transformer.transform(url) }
        return (first as ProvidedImageLoaderAdapter).loadImage(resolvedUrl, callback)
    }

    override fun loadImageBytes(imageUrl: String, callback: ImageDownloadCallback): LoadReference {
        val resolvedUrl = (second as List<ImageUrlTransformer>).fold(imageUrl) { url, transformer -> transformer.transform(url) }
        return (first as ProvidedImageLoaderAdapter).loadImageBytes(resolvedUrl, callback)
    }

    override fun onError(e: Throwable) {
        (second as SingleObserver<Any?>).onError(e)
    }

    override fun onSubscribe(d: Disposable) {
        // If the reference already holds the disposed marker, replace disposes d instead of
        // storing it; the previous disposable is not disposed.
        DisposableHelper.replace(first as AtomicReference<Disposable>, d)
    }

    override fun onSuccess(t: Any?) {
        (second as SingleObserver<Any?>).onSuccess(t)
    }
}
