/*
 * Turns the broadcast from an alarm set by MyNotifier into a visible notification that opens the
 * app's launch activity when tapped. Each broadcast creates or reuses a notification channel whose
 * id is the notificationId extra. That channel has sound and default importance when soundOn is
 * true, and low importance otherwise. The notification built from the title and message extras is
 * then posted.
 */
package org.qtproject.qt.android.bindings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.util.Log;

import com.renvivia.pyramidsolitairemobile.R;

public class MyNotifierReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            /* Create an intent that will be fired when the user clicks the notification */
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.renvivia.pyramidsolitairemobile");

            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            PendingIntent pendingIntent;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // Every notification uses request code 0, so with FLAG_UPDATE_CURRENT each new
                // launch intent replaces the previous one.
                pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel;

            // soundOn defaults to true when the extra is missing. A missing notificationId gives
            // the channel id "0".
            if(intent.getBooleanExtra("soundOn", true)) {
                channel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), NotificationManager.IMPORTANCE_DEFAULT);
                AudioAttributes attr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attr);
            } else {
                channel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), NotificationManager.IMPORTANCE_LOW);
            }

            // Creating a channel with an id that already exists keeps its existing importance and
            // sound, so the first soundOn choice made for an id stays in effect.
            nm.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context, channel.getId());
            // One drawable supplies both the large and the small icon. setAutoCancel removes the
            // notification once it is tapped.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.splash))
                    .setSmallIcon(R.drawable.splash)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("message"))
                    .setColor(Color.GREEN)
                    .setContentIntent(pendingIntent).setAutoCancel(true);

            Log.d("Pyramid Solitaire: Android", "onReceive() " + intent.getStringExtra("message") + " " + intent.getStringExtra("title"));
            // Posted under id 0 whatever the notificationId, so a newer notification replaces one
            // that is still showing.
            nm.notify(0, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
