/*
 * Checks that MyNotifier.notify schedules one wall-clock alarm per id, that firing the alarm posts
 * a notification on a channel named after that id, and that cancelNotification drops only its own
 * id's alarm. setUp takes the Robolectric application together with its shadowed AlarmManager and
 * NotificationManager. fire() delivers the single pending alarm and drains the main looper.
 * assertNotification then checks the channel, the texts, and that a tap opens
 * MySplashScreenActivity. The last test calls the qt5 receiver directly with the extras it reads
 * and checks its icons.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.renvivia.pyramidsolitairemobile.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class MyNotifierTest
{
    private Application app;
    /**
     * The shadow lets tests list and fire the alarms that notify set, without waiting for real
     * time to pass.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager nm;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        nm = app.getSystemService(NotificationManager.class);
    }

    /** Fires the only scheduled alarm as the host would, and returns the notification it posted. */
    private Notification fire()
    {
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Exactly one alarm must be pending. A second one would be a replaced or cancelled alarm
        // left behind, and with none, get(0) could not pick an alarm to fire.
        assertEquals(1, scheduled.size());
        alarms.fireAlarm(scheduled.get(0));
        // Idling the main looper runs whatever firing the alarm queued, so the notification is
        // posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(nm).getNotification(0);
    }

    private void assertNotification(Notification n, String channelId, String title, String text)
    {
        assertEquals(channelId, n.getChannelId());
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent must be an activity PendingIntent whose saved intent targets
        // MySplashScreenActivity, so a tap starts the app from its splash screen.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(MySplashScreenActivity.class.getName(), tap.getComponent().getClassName());
    }

    /** notify reads the wall clock, which runs on: "now" lies between before and this call. */
    private static void assertTriggersAfter(long delay, long before, ScheduledAlarm alarm)
    {
        // Recovers the clock reading that notify used by subtracting the requested delay. For
        // example, a trigger at 1,000,060,000 ms with a 60000 ms delay means notify read
        // 1,000,000,000 ms, and that reading must fall between before and now.
        long now = alarm.getTriggerAtMs() - delay;
        assertTrue(now >= before && now <= System.currentTimeMillis());
    }

    @Test
    public void notifySetsAlarmWhoseBroadcastPostsNotification()
    {
        long before = System.currentTimeMillis();
        MyNotifier.notify(app, 7, "Daily", "Title", "Come back", true, 60000);
        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // RTC rather than RTC_WAKEUP: the trigger time is wall-clock, and the alarm does not wake
        // a sleeping device.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTriggersAfter(60000, before, alarm);

        Notification n = fire();
        assertNotification(n, "7", "Title", "Come back");
        // A notification posted by the alarm uses the splash drawable as its small icon, unlike
        // the mipmap used by the qt5 receiver below.
        assertEquals(R.drawable.splash, n.getSmallIcon().getResId());
        // The channel id is the notification id as a string, its name is the channel-name
        // argument, and sound set to true gives default importance.
        NotificationChannel channel = nm.getNotificationChannel("7");
        assertEquals("Daily", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
    }

    @Test
    public void notifyWithoutSoundUsesLowImportanceChannel()
    {
        MyNotifier.notify(app, 8, "Quiet", "Title", "Hush", false, 1000);
        assertNotification(fire(), "8", "Title", "Hush");
        NotificationChannel channel = nm.getNotificationChannel("8");
        // Sound set to false maps to low importance, which posts without making a sound.
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
    }

    @Test
    public void notifyAgainWithSameIdReplacesAlarm()
    {
        MyNotifier.notify(app, 7, "Daily", "First", "One", true, 1000);
        long before = System.currentTimeMillis();
        // Reusing id 7 with a new delay must leave only the second alarm, timed from this call,
        // and firing it shows the second texts.
        MyNotifier.notify(app, 7, "Daily", "Second", "Two", true, 5000);
        assertTriggersAfter(5000, before, alarms.getScheduledAlarms().get(0));
        assertNotification(fire(), "7", "Second", "Two");
    }

    @Test
    public void cancelNotificationRemovesOnlyThatAlarm()
    {
        MyNotifier.notify(app, 7, "Daily", "Title", "Seven", true, 1000);
        MyNotifier.notify(app, 8, "Daily", "Title", "Eight", true, 2000);
        // Cancelling id 7 leaves the 2000 ms alarm for id 8 as the single alarm that fire()
        // expects.
        MyNotifier.cancelNotification(app, 7);
        assertNotification(fire(), "8", "Title", "Eight");
    }

    @Test
    public void qt5ReceiverPostsNotificationWithItsIcons()
    {
        // No alarm is involved here: the receiver gets the id, channel name, title and message
        // extras directly.
        Intent intent = new Intent()
            .putExtra("notificationId", 9).putExtra("channelName", "Daily")
            .putExtra("title", "Title").putExtra("message", "Old");
        new org.qtproject.qt5.android.bindings.MyNotifierReceiver().onReceive(app, intent);
        Notification n = shadowOf(nm).getNotification(0);
        assertNotification(n, "9", "Title", "Old");
        assertEquals(R.mipmap.notification_small_icon, n.getSmallIcon().getResId());
        // The large icon is scaled down from the decoded resource.
        Bitmap large = n.getLargeIcon().getBitmap();
        // Each scaling step creates a new bitmap that records its source, so walking back through
        // the chain reaches the bitmap decoded from the resource.
        while (shadowOf(large).getCreatedFromBitmap() != null) {
            large = shadowOf(large).getCreatedFromBitmap();
        }
        assertEquals(R.drawable.icon, shadowOf(large).getCreatedFromResId());
    }
}
