/*
 * Sets the light colour of a given channel; the colour only matters once lights are on, which
 * NotificationChannels.prepareChannel does.
 */
package app.media;

import android.app.NotificationChannel;
import android.graphics.Color;

/** The notification channel's light colour (API 26+). */
public final class ChannelSetup {

    public static final class ChannelConfigurer {
        public static void configureChannel(NotificationChannel channel) {
            channel.setLightColor(Color.parseColor("#0a7467"));
        }
    }
}
