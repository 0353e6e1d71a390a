/*
 * Creates the app's default notification channel on Android 8.0 and later, where channels exist;
 * older versions return at once.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

public class NotificationChannelHelper {
    public void createDefaultChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is built only when its id is not registered yet, so repeated calls change
        // nothing.
        if (manager.getNotificationChannel("notification.default") == null) {
            NotificationChannel channel = new NotificationChannel("notification.default", "默认通知", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("消息推送默认通知类别");
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(true);
            // The pattern alternates off and on times in milliseconds: wait 50, then vibrate 100.
            channel.setVibrationPattern(new long[]{50,100});
            manager.createNotificationChannel(channel);
        }

    }

}
