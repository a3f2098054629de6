/*
 * Static helpers for the app's single notification channel. One creates the channel with default
 * importance. The others turn on vibration and lights, and keep the channel's content private on
 * the lock screen.
 */
package app.media;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** Notification channel calls of NotificationHelper (API 26+). */
public final class AppServices {

    public static final class ChannelProvider {
        /** The app's one channel, com.miravio.removeunwantedobject.ANDROID. */
        public static NotificationChannel createChannel() {
            // Notifications must name this id to post on the channel, and a different id makes a
            // separate channel on the device.
            return new NotificationChannel("com.miravio.removeunwantedobject.ANDROID", "Media processing",
                    NotificationManager.IMPORTANCE_DEFAULT);
        }

        public static void applyDefaults(NotificationChannel channel) {
            channel.enableVibration(true);
        }
    }

    public static final class NotificationChannels {
        public static void prepareChannel(NotificationChannel channel) {
            channel.enableLights(true);
        }

        public static void finishChannel(NotificationChannel channel) {
            channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PRIVATE);
        }
    }
}
