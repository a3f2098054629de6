/*
 * Checks that tapping the processing notification reaches MainActivity through
 * NotificationActivity.
 */
package com.miravio.removeunwantedobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.miravio.removeunwantedobject.activities.MainActivity;
import com.miravio.removeunwantedobject.activities.NotificationActivity;
import com.miravio.removeunwantedobject.services.MediaProcessingService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    @Test
    public void tapOnAProcessingNotificationBringsTheAppForward() {
        MediaProcessingService service = Robolectric.setupService(MediaProcessingService.class);
        // The saved intent is what a tap would send; it must target NotificationActivity.
        Intent tap = shadowOf(service.getNotificationPendingIntent()).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        // NotificationActivity finishes during setup, and the activity it starts next is
        // MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
