/*
 * Drives the sleep timer through the settings dialog and through the screen's TimerAsyn task, with
 * the first song playing. release sets the dialog's seek bar to a number of minutes and ends the
 * drag. The tests then advance the main looper's clock and check that playback pauses at the
 * deadline, that reopening shows the time left and that zero cancels.
 */
package com.syderio.media.musicmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syderio.media.musicmp3.utils.SleepTimer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    private MediaPlaybackService service;
    private SettingsActivity settings;

    /** Starts the app, plays the first song from the list and opens settings. */
    @Before
    public void setUp() {
        service = Device.install(PlaybackTest.SONGS);
        MusicBrowserActivity browser = Robolectric.setupActivity(MusicBrowserActivity.class);
        shadowOf(browser.getListView()).performItemClick(0);
        settings = Robolectric.setupActivity(SettingsActivity.class);
    }

    /** Opens the dialog from the settings row and releases its seek bar on these minutes. */
    private AlertDialog release(int minutes) {
        settings.findViewById(R.id.layout_sleep_timer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        SeekBar seek = dialog.findViewById(R.id.seekBar1);
        seek.setProgress(minutes);
        // setProgress alone fires no touch callback, so the end of the drag is delivered to the
        // listener by hand.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        return dialog;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void timerPausesAfterItsMinutes() {
        release(2);
        // The dialog is expected to set lastestTime and to store the same deadline in the default
        // preferences.
        assertEquals(MusicUtils.lastestTime, PreferenceManager.getDefaultSharedPreferences(settings).getLong(SleepTimer.KEY_DEADLINE, 0));
        // One second short of two minutes the runnable has not fired; the next second makes it
        // pause and clear lastestTime.
        idle(Duration.ofMinutes(2).minusSeconds(1));
        assertTrue(service.isPlaying());
        idle(Duration.ofSeconds(1));
        assertFalse(service.isPlaying());
        assertEquals(0, MusicUtils.lastestTime);
    }

    @Test
    public void reopenShowsMinutesLeftAndZeroCancels() {
        release(5);
        idle(Duration.ofSeconds(90));
        settings.findViewById(R.id.layout_sleep_timer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // After 90 of 300 seconds, 210 remain, which the dialog is expected to show as 3 whole
        // minutes.
        assertEquals("Stop music in 3 minutes", ((TextView) dialog.findViewById(R.id.txtItem2)).getText().toString());
        // Zero minutes is expected to cancel: six minutes later the song still plays and no
        // deadline is set.
        release(0);
        idle(Duration.ofMinutes(6));
        assertTrue(service.isPlaying());
        assertEquals(0, MusicUtils.lastestTime);
    }

    @Test
    public void timerAsynPausesAfterItsSeconds() {
        long start = SystemClock.uptimeMillis();
        // Runnable::run executes the task on this thread, so it finishes before the next line; its
        // argument is 3.
        settings.new TimerAsyn(settings).executeOnExecutor(Runnable::run, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // Integer division by 1000 means the elapsed uptime must fall between 4000 and 4999 ms.
        assertEquals(4, (SystemClock.uptimeMillis() - start) / 1000);
        assertFalse(service.isPlaying());
    }
}
