/*
 * Turns a broadcast into a system notification whose tap relaunches the app's launcher activity.
 * The intent extras "title", "message", "channelName", "notificationId" and "soundOn" supply its
 * text, channel and sound.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import com.renvivia.pyramidsolitairemobile.R;

public class MyNotifierReceiver extends BroadcastReceiver {
	// Shows a notification that opens the app when tapped
	@Override
	public void onReceive(Context context, Intent intent) {
	    // Built from the app's own package name, so a tap reopens its launcher activity.
	    Intent  launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.renvivia.pyramidsolitairemobile");
	    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    PendingIntent pIntent = null;

		// Android 12 and later require an explicit mutability flag on a PendingIntent; request
		// code 0 with FLAG_UPDATE_CURRENT refreshes the extras of an earlier matching
		// PendingIntent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
	    	pIntent = PendingIntent.getActivity(context, 0,launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		else
	    	pIntent = PendingIntent.getActivity(context, 0,launchIntent,PendingIntent.FLAG_UPDATE_CURRENT);
	 
	    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification.Builder builder;

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        // The channel id is the notificationId extra as text, or "0" when that extra is
	        // absent.
	        NotificationChannel notificationChannel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), NotificationManager.IMPORTANCE_DEFAULT);
	        manager.createNotificationChannel(notificationChannel);
	        builder = new Notification.Builder(context, notificationChannel.getId());
	    } else {
	        builder = new Notification.Builder(context);
	    }
	    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
	    builder.setSmallIcon(R.mipmap.notification_small_icon)
	        .setContentTitle(intent.getStringExtra("title"))
	        .setContentText(intent.getStringExtra("message"))
	        .setColor(0xFF444444) // dark gray
	        .setContentIntent(pIntent)
	        .setAutoCancel(true);
	    // Sound plays unless the sender passes soundOn=false.
	    if (intent.getBooleanExtra("soundOn", true)) {
	        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	    }
	    // Always uses id 0, so each new notification replaces one still on screen.
	    manager.notify(0, builder.build());
	}
}
