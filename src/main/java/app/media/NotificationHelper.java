/*
 * Wraps a context so that a notification channel is created once, at construction, on API 26 and
 * up, and so that notifications are posted or cancelled through a NotificationManager fetched
 * lazily. The constructor builds the channel through AppServices and ChannelSetup helpers, gives
 * it the default notification sound with sonification attributes, and registers it.
 * showNotification posts under one fixed id, so each call replaces the notification shown by the
 * previous one.
 */
package app.media;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public final class NotificationHelper extends ContextWrapper {
    /**
     * Stays null until first use; read it through getNotificationManager, which fills it from the
     * system service.
     */
    public NotificationManager notificationManager;

    public NotificationHelper(ContextWrapper base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel defaultChannel = AppServices.ChannelProvider.createChannel();
            AppServices.NotificationChannels.prepareChannel(defaultChannel);
            AppServices.ChannelProvider.applyDefaults(defaultChannel);
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build();
            // On API 26 and up a notification's sound comes from its channel, so there this call
            // governs what plays, not the builder's setSound.
            defaultChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            ChannelSetup.ChannelConfigurer.configureChannel(defaultChannel);
            AppServices.NotificationChannels.finishChannel(defaultChannel);
            getNotificationManager().createNotificationChannel(defaultChannel);
        }
    }

    public final void cancelNotification(int notificationId) {
        getNotificationManager().cancel(notificationId);
    }

    public final NotificationManager getNotificationManager() {
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return this.notificationManager;
    }

    public final void showNotification(String title, String text, PendingIntent pendingIntent) {
        // setAutoCancel removes the notification when the user taps it, which also fires
        // pendingIntent.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.miravio.removeunwantedobject.ANDROID");
        notificationBuilder.setSmallIcon(2131231039);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setColor(Color.parseColor("#0a7467"));
        notificationBuilder.setContentIntent(pendingIntent);
        // Only takes effect below API 26; newer versions use the channel's sound.
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Notification notification = notificationBuilder.build();
        // Reusing 93337 means a new call updates the existing notification instead of adding
        // another; cancelNotification(93337) removes it.
        getNotificationManager().notify(93337, notification);
    }
}
