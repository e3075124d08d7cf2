/*
 * Thin wrappers around API 26 notification calls, annotated RequiresApi so callers must guard them
 * with an SDK version check, as MyFirebaseMessagingService does.
 */
package me.obberel.obberelAPP;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.O)
public final class NotificationApi {
    public static Object getSystemService(MyFirebaseMessagingService service, Class serviceClass) {
        return service.getSystemService(serviceClass);
    }

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
