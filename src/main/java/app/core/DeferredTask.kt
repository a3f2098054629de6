/*
 * A Runnable whose run picks one action by the kind fixed at construction and casts target to the
 * type that action needs, so a mismatched pair fails with ClassCastException only when run is
 * called. The lambda constructor uses kind 0, which invokes the function. Kind 5 builds emoji
 * metadata from a fetched font and reports the outcome, kind 8 closes a resource, and unmatched
 * kinds run the FirebaseInstallations branch.
 */
package app.core

import android.app.Activity
import android.media.MediaCodec

import androidx.appcompat.widget.Toolbar
import androidx.core.os.TraceCompat
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import androidx.emoji2.text.MetadataListReader
import androidx.emoji2.text.MetadataRepo

import app.editor.VideoEditFragment

import com.google.common.util.concurrent.ClosingFuture
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.FirebaseInstallationsException
import com.google.firebase.installations.local.PersistedInstallation.RegistrationStatus.ATTEMPT_MIGRATION
import com.google.firebase.installations.local.PersistedInstallation.RegistrationStatus.NOT_GENERATED
import com.google.firebase.installations.local.PersistedInstallation.RegistrationStatus.REGISTERED
import com.google.firebase.installations.local.PersistedInstallation.RegistrationStatus.REGISTER_ERROR
import com.google.firebase.installations.local.PersistedInstallation.RegistrationStatus.UNREGISTERED
import com.miravio.removeunwantedobject.activities.MediaProcessingActivity
import com.vungle.ads.NativeAd
import com.vungle.ads.internal.presenter.MRAIDPresenter
import com.telriro.premiumhelper.ui.settings.delete_account.PhDeleteAccountActivity

import java.io.IOException
import java.util.logging.Level

import locks.ProcessLock

import tasks.ScheduledAction

import typeface.FontFileUtil
import typeface.TypefaceFactory

class DeferredTask(private val target: Any, private val kind: Int) : Runnable {
    constructor(action: () -> Any?) : this(action, 0)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // kind is never range-checked: 0 to 13 pick a branch, and any other value, such as 14 or
        // -1, casts target to FirebaseInstallations.
        when(kind) {
            0 -> (target as () -> Any?)()
            // The safe calls make this a no-op when the controller or its media player is null.
            1 -> (target as VideoEditFragment).playbackController?.mediaPlayer?.release()
            2 -> (target as PhDeleteAccountActivity).finish()
            3 -> androidx.activity.g_2.a(target as androidx.activity.g_2)
            4 -> (target as Toolbar).invalidateMenu()
            5 -> {
                with(target as FontRequestEmojiCompatConfig.FontRequestMetadataLoader) {
                    // If h is null under d's monitor, run returns before fetching, so no callback
                    // and no b() runs.
                    synchronized(d) {
                        if (h == null) {
                            return
                        }
                    }

                    try {
                        val response = d()
                        val resultCode = response.resultCode
                        if (resultCode == 2) {
                            synchronized(d) {}
                        }
                        // Any code other than 0 fails; a code of 1, for example, throws
                        // "fetchFonts result is not OK. (1)", which the catch sends to onFailed.
                        if (resultCode != 0) {
                            throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                        }
                        // Each endSection sits in its own finally, so the two nested trace
                        // sections stay paired even when mapping the file or reading the metadata
                        // throws.
                        val metadata = try {
                            TraceCompat.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                            val typefaceWithoutEmojiInfo = TypefaceFactory.impl.createFromFontInfo(a, arrayOf(response), 0)
                            val buffer = FontFileUtil.mapFile(a, response.uri)
                            if (buffer == null || typefaceWithoutEmojiInfo == null) {
                                throw RuntimeException("Unable to open file.")
                            }
                            try {
                                TraceCompat.beginSection("EmojiCompat.MetadataRepo.create")
                                MetadataRepo(typefaceWithoutEmojiInfo, MetadataListReader.read(buffer))
                            } finally {
                                TraceCompat.endSection()
                            }
                        } finally {
                            TraceCompat.endSection()
                        }
                        // h is read again under the lock, so a callback cleared during the fetch
                        // is skipped; b() follows on the success and failure paths alike.
                        synchronized(d) {
                            h?.onLoaded(metadata)
                        }
                        b()
                    } catch (t: Throwable) {
                        synchronized(d) {
                            h?.onFailed(t)
                        }
                        b()
                    }
                }
            }
            6 -> (target as MediaCodec).start()
            7 -> (target as com.applovin.exoplayer2.ui.f_2).b()
            8 -> (target as AutoCloseable).run {
                try {
                    close()
                } catch (t: Exception) {
                    // In case of an interrupt, we'll continue to close whatever we're currently
                    // closing, but we'll propagate the interrupt once we're done.
                    if (t is InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                    // Every Exception from close() is logged and swallowed, so run returns
                    // normally; Errors still propagate.
                    ClosingFuture.a.a().log(Level.WARNING, "thrown by close()", t)
                }
            }
            9 -> with(target as MediaProcessingActivity) {
                // The cancel result is set before finish so that it is the result the caller
                // receives.
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            10 -> NativeAd.b.a(target as NativeAd)
            11 -> com.vungle.ads.internal.b_2.a.b(target as com.vungle.ads.internal.b_2)
            12 -> MRAIDPresenter.e(target as MRAIDPresenter)
            13 -> ScheduledAction.execute(target as ScheduledAction)
            else -> with(target as FirebaseInstallations) {
                // The entry is read while holding the class monitor m and a cross-process lock;
                // acquire may return null, hence the safe call, and finally releases the lock even
                // if the read throws.
                val persistedInstallation = synchronized(FirebaseInstallations.m) {
                    val app = a
                    app.ensureValid()
                    val lock = ProcessLock.acquire(app.applicationContext)
                    try {
                        c.c()
                    } finally {
                        lock?.release()
                    }
                }
                val result = try {
                    // REGISTER_ERROR and UNREGISTERED go through h, other entries go through d
                    // only when d.a accepts them; otherwise run returns with nothing reported.
                    if (persistedInstallation.f() == REGISTER_ERROR || persistedInstallation.f() == UNREGISTERED) {
                        h(persistedInstallation)
                    } else if (d.a(persistedInstallation)) {
                        d(persistedInstallation)
                    } else {
                        return
                    }
                } catch (exception: FirebaseInstallationsException) {
                    // An exception from h or d goes to i and skips every step after it.
                    i(exception)
                    return
                }
                // l gets both the old and the new entry, while k receives result.b only when the
                // new status is REGISTERED.
                e(result)
                l(persistedInstallation, result)
                if (result.f() == REGISTERED) {
                    k(result.b)
                }

                // REGISTER_ERROR is reported as a BAD_CONFIG exception, a c of NOT_GENERATED or
                // ATTEMPT_MIGRATION as an IOException asking for a retry, and anything else goes
                // to j.
                if (result.f() == REGISTER_ERROR) {
                    i(FirebaseInstallationsException(FirebaseInstallationsException.Status.BAD_CONFIG))
                } else if (result.c === NOT_GENERATED || result.c === ATTEMPT_MIGRATION) {
                    i(
                        IOException(
                            "Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."
                        )
                    )
                } else {
                    j(result)
                }
            }
        }
    }
}
