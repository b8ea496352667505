/*
 * Checks three flows of AppActivity that reach into other parts of the system: sharing an image
 * through a chooser, scheduling local notifications with AlarmManager, and asking for the
 * notification permission. Robolectric shadows replace the package manager, the alarm and
 * notification managers and the permission dialog. Each test therefore advances the flow itself,
 * by feeding a result, firing an alarm or answering a request. Sharing keeps state between calls:
 * a new share is refused until the previous chooser result has come back.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import com.android.billingclient.api.PlayStore;
import gamenative.GameInbox;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import jp.co.belvatia.bwglib.setting.PermissionManager;
import jp.co.belvatia.nameko.minnano.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Sharing a screenshot, local notifications and the notification permission. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityShareAndNotificationTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        GameInbox.clear();
        PlayStore.reset();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Runs the tasks posted to the main looper, which Robolectric runs only when asked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A copy under files/sharing goes to the chooser as a content URI; sharing waits for the result. */
    @Test
    public void screenshotIsSharedThroughChooser() throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/png");
        // A chat app that accepts ACTION_SEND for image/png is registered, so the package manager
        // has a share target to match.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chat, filter);
        File shot = new File(activity.getCacheDir(), "shot.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The screenshot is written under the cache directory, outside files/sharing, so the test
        // can check that it gets copied there.
        Files.write(shot.toPath(), bytes);
        File sharing = new File(activity.getFilesDir(), "sharing");

        activity.SendScreenshot(shot.getPath());
        // Sharable turns false as soon as a share starts.
        assertFalse(activity.Sharable());
        // The chooser is started for a result, and that result is what makes sharing possible
        // again.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent share = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The URI combines the app's file-provider authority, the sharing path and the file's own
        // name, so the copy keeps the name shot.png.
        assertEquals("content://jp.co.belvatia.nameko.minnano.fileprovider/sharing/shot.png", share.getData().toString());
        assertEquals(share.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals("image/png", share.getType());
        // The receiving app needs the read grant on the inner intent to open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(bytes, Files.readAllBytes(new File(sharing, "shot.png").toPath()));

        activity.SendScreenshot("assets/share_sample.png");
        // While a share is pending, even a second request starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Feeding RESULT_OK back for the chooser intent makes sharing possible again.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.Sharable());

        activity.SendScreenshot("assets/share_sample.png");
        share = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // A path with the assets/ prefix is read from the app's assets with the prefix dropped, so
        // the copy is named share_sample.png.
        assertEquals("content://jp.co.belvatia.nameko.minnano.fileprovider/sharing/share_sample.png", share.getData().toString());
        // The sharing folder holds only share_sample.png at this point, so the earlier shot.png
        // copy is expected to be gone.
        assertArrayEquals(new String[] {"share_sample.png"}, sharing.list());
        try (InputStream asset = activity.getAssets().open("share_sample.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(sharing, "share_sample.png").toPath()));
        }
    }

    /** The alarm set for the given time posts the notification; a cancelled one is gone. */
    @Test
    public void localNotificationIsScheduledAndPosted() {
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // The arguments are id, year, month, day, hour, minute and text. Month 12 is checked below
        // as Calendar.DECEMBER, which is 11, so the month given here counts from one.
        AppActivity.setLocalNotification(7, 2031, 12, 24, 9, 30, "Your garden is ready");
        AppActivity.setLocalNotification(8, 2031, 12, 25, 9, 30, "Cancelled");
        AppActivity.cancelLocalNotification(8);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        // Cancelling id 8 removes that alarm, which leaves one scheduled alarm.
        assertEquals(1, shadowAlarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowAlarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger time is read back in the default time zone and must match the wall-clock
        // fields that were passed in.
        assertEquals(Arrays.asList(2031, Calendar.DECEMBER, 24, 9, 30), Arrays.asList(when.get(Calendar.YEAR),
                when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH), when.get(Calendar.HOUR_OF_DAY),
                when.get(Calendar.MINUTE)));

        shadowAlarms.fireAlarm(alarm);
        // After the alarm fires, the posted work has to run before the notification can be read.
        idle();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The notification is posted under the id given to setLocalNotification, 7.
        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("default", posted.getChannelId());
        // The default channel must exist by the time the notification is posted.
        assertNotNull(notifications.getNotificationChannel("default"));
        assertEquals("Your garden is ready", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon, posted.getSmallIcon().getResId());
        assertNotNull(posted.getLargeIcon());
        assertEquals(0xFFFF8A3D, posted.color);

        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries exactly one flag, so it brings the running AppActivity to the
        // front.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, tap.getFlags());
    }

    /** The permission request's outcome reaches the game, whichever way it is decided. */
    @Test
    public void notificationPermissionResultReachesTheGame() {
        String permission = Manifest.permission.POST_NOTIFICATIONS;
        // The first call returns true and leaves a permission request behind for the test to
        // answer.
        assertTrue(activity.requestNotificationPermissionOnTiramisu());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {permission}, request.requestedPermissions);
        // Answering with the request's own code passes the permission and 0, the value of
        // PERMISSION_GRANTED, to the game.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // No entry is expected in GameInbox for this second result, which uses code 1.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        // When a rationale is due, the game is expected to receive PERMISSION_DENIED_ALREADY.
        activity.requestNotificationPermissionOnTiramisu();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // Once the permission is held, the game is expected to receive PERMISSION_GRANTED_ALREADY.
        activity.requestNotificationPermissionOnTiramisu();

        // The order of the list is significant: the dialog answer, then the rationale case, then
        // the already-granted case.
        assertEquals(Arrays.asList("onRequestPermissionsResult(" + permission + ", 0)",
                "onRequestPermissionsResult(" + permission + ", " + PermissionManager.PERMISSION_DENIED_ALREADY + ")",
                "onRequestPermissionsResult(" + permission + ", " + PermissionManager.PERMISSION_GRANTED_ALREADY + ")"),
                GameInbox.calls);
    }
}
