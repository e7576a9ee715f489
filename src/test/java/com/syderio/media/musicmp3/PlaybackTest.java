/*
 * Drives the playback service end to end through the launcher list and the notification it posts.
 * The tests cover tapping a row, firing notification actions as PendingIntents, a track finishing,
 * an empty queue and a dead binder. Each test installs the device first, so the list, the queue
 * and the notification share one title order.
 */
package com.syderio.media.musicmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Looper;

import com.syderio.media.musicmp3.utils.NotificationNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Title, artist pairs already in title order, so queue indexes 0, 1 and 2 follow the pairs in
     * this array.
     */
    static final String[] SONGS = {"Autumn Leaves", "Ella Grey", "Blue Moon", "Sam Hollis", "Cold River", "The Ferns"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private MediaPlaybackService service;

    /** Starts the app, as its launcher does, and taps that song in the list. */
    private void startAndTap(int position, String... songs) {
        service = Device.install(songs);
        MusicBrowserActivity browser = Robolectric.setupActivity(MusicBrowserActivity.class);
        shadowOf(browser.getListView()).performItemClick(position);
        // Drops the start recorded by bindService, so press() reads only the commands the
        // notification sends.
        shadowOf(app).clearStartedServices();
    }

    private String shownTitle() {
        List<Notification> all = notifications.getAllNotifications();
        // The first notification's title, or null once none is posted.
        return all.isEmpty() ? null : all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Fires the notification's action through its PendingIntent, delivered as Android would. */
    private void press(int action) throws Exception {
        notifications.getAllNotifications().get(0).actions[action].actionIntent.send();
        // send() only records the started-service intent; it is handed to onStartCommand here.
        Intent command = shadowOf(app).getNextStartedService();
        service.onStartCommand(command, 0, 1);
    }

    @Test
    public void tappedSongShowsInForegroundNotification() {
        startAndTap(1, SONGS);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Blue Moon", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sam Hollis", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The assertions below rely on the action order: 0 previous, 1 pause toggle, 2 next, 3
        // stop.
        assertEquals(4, n.actions.length);
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertNotNull(n.getLargeIcon());
        assertTrue(service.isPlaying());
    }

    @Test
    public void notificationActionsReachTheService() throws Exception {
        startAndTap(0, SONGS);
        // Pausing leaves the foreground but keeps the notification with the same title.
        press(1);
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals("Autumn Leaves", shownTitle());
        press(1);
        assertTrue(service.isPlaying());
        // Previous from index 0 wraps to the last row, index 2.
        press(0);
        assertEquals("Cold River", shownTitle());
        // Next from index 2 wraps to 0, and the second press moves on to 1.
        press(2);
        assertEquals("Autumn Leaves", shownTitle());
        press(2);
        assertEquals("Blue Moon", shownTitle());
        assertTrue(service.isPlaying());
        // Stop pauses and removes the notification.
        press(3);
        assertFalse(service.isPlaying());
        assertEquals(null, shownTitle());
    }

    @Test
    public void finishedTrackMovesToTheNext() {
        startAndTap(2, SONGS);
        // Three minutes is the shadow media's length, so the last track completes and the queue
        // wraps to index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals("Autumn Leaves", shownTitle());
        assertTrue(service.isPlaying());
    }

    @Test
    public void emptyDeviceLeavesNoNotification() throws Exception {
        // With no songs, the pause command tries to load index 0, which does not exist, so nothing
        // plays and no change is reported.
        startAndTap(0);
        service.onStartCommand(new Intent(MediaPlaybackService.SERVICECMD + "pause"), 0, 1);
        NotificationNew.updateNotification(service);
        assertFalse(service.isPlaying());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void deadServiceRemovesTheNotification() {
        startAndTap(0, SONGS);
        // A binder proxy that throws DeadObjectException on every call, as a dead service process
        // would.
        MusicUtils.sService = (IMediaPlaybackService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaPlaybackService.class}, (proxy, method, args) -> {
                    throw new DeadObjectException();
                });
        // updateNotification is expected to remove the notification when the binder is dead.
        NotificationNew.updateNotification(service);
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
