/*
 * Robolectric tests of how a GCM push is handled, depending on whether the app is in front.
 * inFront and tasks set what ActivityManager reports: the top task and the importance of the app's
 * process. push sends the GCM broadcast and runs the GcmIntentService it starts, and tap takes the
 * posted notification's content intent back into the app. The tests expect a notification when
 * another app is in front or the app is only running. Tapping it opens Home on a screen chosen by
 * the push's subtitle. With the app in front, a PROCESS_RESPONSE broadcast goes out instead of a
 * notification.
 */
package com.alravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Signs in so later pushes run against a stored account. The returned Home is not kept,
        // because tap gets its own from the notification.
        AppRun.signedInHome();
    }

    /** Makes the given activity the top of the running task, as the device reports it. */
    void inFront(String packageName, String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, className);
        // The app counts as in front only when the top activity is in its own package.
        tasks(Collections.singletonList(task), packageName.equals(app.getPackageName()));
    }

    /** The tasks the device lists, and the app's process, in front or only running the push service. */
    void tasks(List<ActivityManager.RunningTaskInfo> tasks, boolean appInFront) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // FOREGROUND or SERVICE importance is what marks the app's process as in front or only
        // running in the background.
        process.importance = appInFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** A GCM message arrives: the device hands it to GcmBroadcastReceiver (an ordered broadcast), which starts GcmIntentService. */
    void push(String subtitle, String title) {
        // The RECEIVE action with the app's package as category is the broadcast GCM delivers, and
        // it is sent ordered, as GCM sends it.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        gcm.putExtra("subtitle", subtitle);
        gcm.putExtra("title", title);
        app.sendOrderedBroadcast(gcm, null);
        AppRun.idleUntil(() -> true);
        // The receiver's only checked result is the service start, taken from Robolectric's record
        // of started services.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself. Building it and calling
        // onHandleIntent handles the push on this thread, so its results exist when push returns.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Posts a push while another app is in front, checks its notification, taps it: Home opens. */
    Home tap(String subtitle, String title) {
        // A launcher on top means the app is not in front, so the push must post a notification.
        inFront("com.android.launcher", "com.android.launcher.Launcher");
        push(subtitle, title);
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        // The push's title becomes the notification's text.
        assertEquals(title, shadowOf(n).getContentText().toString());
        // The saved intent is what the notification starts when tapped; AppRun.start starts it and
        // returns the Home it opens.
        return (Home) AppRun.start(shadowOf(n.contentIntent).getSavedIntent());
    }

    @Test
    public void aMailboxPushOpensTheMailbox() {
        // Opening from the notification should end on the mailbox with two messages in its list
        // once they are loaded.
        Home home = tap("Mailbox", "رسالة جديدة في صندوقك");
        // opened from a notification, the mailbox fetches the user's messages from the server
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MailBoxActivity
                && ((android.widget.ListView) AppRun.shown(home).getView().findViewById(R.id.id_mailbox)).getCount() == 2);
    }

    @Test
    public void anE3rafPushOpensE3rafOverTheHomeScreen() {
        Home home = tap("E3raf", "خبر جديد");
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof E3rafActivity);
        AppRun.idleUntilLoaded();
        // Going back from E3raf must reveal MainActivity beneath it, since the push put E3raf over
        // the home screen.
        home.getSupportFragmentManager().popBackStack();
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
    }

    @Test
    public void anotherPushOpensTheHomeScreen() {
        Home home = tap("News", "كلمة اليوم");
        AppRun.idleUntil(() -> AppRun.shown(home) instanceof MainActivity);
    }

    @Test
    public void aPushWhileTheAppIsInFrontPostsNoNotification() {
        inFront(app.getPackageName(), Home.class.getName());
        push("Mailbox", "رسالة جديدة في صندوقك");
        assertTrue(notifications().isEmpty());
        // With the app in front, the push reaches the running app as a broadcast. The last
        // broadcast is the one from this push, carrying module mail for a Mailbox subtitle.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.alravik.intent.action.PROCESS_RESPONSE", broadcast.getAction());
        assertEquals("mail", broadcast.getStringExtra("module"));
    }

    @Test
    public void aPushWhileTheAppIsInTheBackgroundPostsANotification() {
        // a newer device lists only the app's own tasks, in front or not, or none at all
        ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
        // The app's own package is on top but its process has SERVICE importance: it is running,
        // not in front, so a notification is expected.
        own.topActivity = new ComponentName(app.getPackageName(), Home.class.getName());
        tasks(Collections.singletonList(own), false);
        push("News", "كلمة اليوم");
        assertEquals(1, notifications().size());
        // An empty task list must also count as background.
        tasks(Collections.<ActivityManager.RunningTaskInfo>emptyList(), false);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // cancelAll emptied the notification list, so the count below comes from this push alone.
        push("Mailbox", "رسالة جديدة في صندوقك");
        assertEquals(1, notifications().size());
    }
}
