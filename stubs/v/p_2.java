// Stands in for NotificationCompat.Builder under its shrunk name, used through its fields.
package v;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

public class p_2 extends NotificationCompat.Builder {
    public PendingIntent g;
    public CharSequence e;
    public CharSequence f;
    public final Notification u = new Notification();
    public int m;
    public int n;

    public p_2(Context context, String channelId) {
        super(context, channelId);
    }

    public static CharSequence b(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    public void c(int flag, boolean on) {
        u.flags = on ? (u.flags | flag) : (u.flags & ~flag);
    }

    public void e(Uri sound) {
        setSound(sound);
    }

    public Notification a() {
        setContentIntent(g);
        setContentTitle(e);
        setContentText(f);
        setProgress(m, n, false);
        setSmallIcon(u.icon);
        setWhen(u.when);
        setOngoing((u.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        setAutoCancel((u.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        setOnlyAlertOnce((u.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        return build();
    }
}
