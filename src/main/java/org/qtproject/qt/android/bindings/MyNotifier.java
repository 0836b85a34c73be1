/*
 * Schedules and cancels one-shot local notifications with AlarmManager. notify packs the
 * notification fields into an Intent for MyNotifierReceiver and registers a broadcast
 * PendingIntent that fires after delayMillis. cancelNotification rebuilds a PendingIntent with the
 * same receiver and request code, so the notificationId passed to both calls is what links them.
 */
package org.qtproject.qt.android.bindings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyNotifier {


    /**
     * PendingIntent matching ignores Intent extras, so this Intent without extras still finds the
     * one notify created for the same notificationId.
     */
    public static void cancelNotification(Context context, int notificationId) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(context, MyNotifierReceiver.class);

        PendingIntent pendingIntent;
        // Android 12 (S) and later require a mutability flag, so FLAG_IMMUTABLE is added there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Both the PendingIntent and the alarm holding it are cancelled.
        pendingIntent.cancel();

        alarm.cancel(pendingIntent);
    }

    public static void notify(Context context, int notificationId, String channelName, String title, String message, boolean soundOn, int delayMillis) {
        try {
            Intent notificationIntent = new Intent(context, MyNotifierReceiver.class);

            // The receiver reads these extras back under the same keys.
            notificationIntent.putExtra("notificationId", notificationId);
            notificationIntent.putExtra("channelName", channelName);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("message", message);
            notificationIntent.putExtra("soundOn", soundOn);

            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            /******************************************* Local *********************************************/

            Log.d("Pyramid Solitaire: Android", "MyNotifier-notify-setUpAlarm" + title + " " + message + " " + delayMillis);

            PendingIntent pendingIntent;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // RTC counts in wall-clock time and does not wake the device. A delayMillis of 60000
            // fires about a minute from now. Reusing a notificationId replaces the pending alarm
            // and, through FLAG_UPDATE_CURRENT, its extras.
            alarm.set(AlarmManager.RTC,
                    System.currentTimeMillis() + delayMillis, //from now
                    pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
