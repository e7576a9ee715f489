/*
 * Checks the settings screen on a device that has the songs installed. The tests cover which rows
 * show at a given clock time, which page each row opens and the fallback when no store app handles
 * the links. They also cover the now-playing bar, the two tabs and the scanner spinner. Each test
 * builds its own activity after setting the clock or package state.
 */
package com.syderio.media.musicmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Installed for every test, so the service and queue exist when a screen binds.
        Device.install(PlaybackTest.SONGS);
    }

    /** The clock moves forward only; promotions show once it is past the dates they name. */
    private static void setDate(String date) {
        SystemClock.setCurrentTimeMillis(Instant.parse(date).toEpochMilli());
    }

    private String clickAndGetStarted(SettingsActivity a, int row) {
        a.findViewById(row).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Store rows are compared by the Uri they open, screen rows by their target class name.
        return started.getData() != null ? started.getData().toString() : started.getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirPages() {
        // The clock is set before the activity is built; the assertions expect this later time to
        // show the general section and hide the policy one.
        setDate("2026-12-01T00:00:00Z");
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_general).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_policy).getVisibility());
        // Expects the screen to have run callAds, which adds the AdView to ad_layout.
        assertTrue(((ViewGroup) a.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);
        // The two recorder rows open other apps' store pages; the more-apps and rate rows open
        // this app's own page.
        assertEquals("market://details?id=com.toh.callrecord", clickAndGetStarted(a, R.id.layout_call_recorder));
        assertEquals("market://details?id=com.toh.voicerecorder", clickAndGetStarted(a, R.id.layout_music_player));
        assertEquals("market://details?id=com.syderio.media.musicmp3", clickAndGetStarted(a, R.id.layout_more_app));
        assertEquals("market://details?id=com.syderio.media.musicmp3", clickAndGetStarted(a, R.id.layout_rate_star));
        assertEquals(AboutActivity.class.getName(), clickAndGetStarted(a, R.id.layout_about));
    }

    @Test
    public void promotionHiddenWhenSelfAdsSaysNo() {
        // At this earlier time the promotion rows and their section header are expected to be
        // hidden, while the rate row stays visible.
        setDate("2017-03-01T00:00:00Z");
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        for (int id : new int[]{R.id.layout_general, R.id.layout_call_recorder, R.id.layout_music_player, R.id.layout_more_app}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_rate_star).getVisibility());
    }

    @Test
    public void storeRowsFallBackToTheWebPage() {
        // With activity checking on, startActivity succeeds only for intents that some activity
        // resolves.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("web.browser", "web.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        // This activity handles only http VIEW intents, so the store-scheme intents resolve
        // nowhere and the screen is expected to retry with the web address.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("http://play.google.com/store/apps/details?id=com.toh.callrecord",
                clickAndGetStarted(a, R.id.layout_call_recorder));
        assertEquals("http://play.google.com/store/apps/details?id=com.syderio.media.musicmp3",
                clickAndGetStarted(a, R.id.layout_rate_star));
        // This row is expected to start nothing when its store intent cannot resolve.
        a.findViewById(R.id.layout_music_player).performClick();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nowPlayingBarFollowsMetaChanged() throws RemoteException {
        // Starting the browser binds the service, and that is what sets MusicUtils.sService.
        Robolectric.setupActivity(MusicBrowserActivity.class);
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        // Nothing has been tapped, but index 0 is current, so the bar already shows the first
        // title.
        assertEquals("Autumn Leaves", ((TextView) a.findViewById(R.id.title)).getText().toString());
        MusicUtils.sService.setQueuePosition(2);
        // Delivers the META_CHANGED broadcast from setQueuePosition; the settings screen is
        // expected to refresh its bar on it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cold River", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals("The Ferns", ((TextView) a.findViewById(R.id.artist)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.nowplaying).getVisibility());
    }

    @Test
    public void tabsSwitchScreens() {
        MusicBrowserActivity browser = Robolectric.setupActivity(MusicBrowserActivity.class);
        assertTrue(browser.findViewById(R.id.songtab).isSelected());
        // The unselected tab opens the other screen.
        browser.findViewById(R.id.settingbar).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        a.findViewById(R.id.songtab).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicBrowserActivity.class.getName(), back.getComponent().getClassName());
        // The song tab goes back with CLEAR_TOP rather than stacking another browser.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void spinnerShowsWhileTheScannerRuns() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        View spinner = controller.get().findViewById(R.id.progress);
        assertEquals(View.GONE, spinner.getVisibility());
        ContentValues scanning = new ContentValues();
        scanning.put(MediaStore.MEDIA_SCANNER_VOLUME, "external");
        // A row at the scanner Uri makes setSpinnerState see a scan in progress.
        app.getContentResolver().insert(MediaStore.getMediaScannerUri(), scanning);
        // Pausing and resuming let the screen check the scanner again, as it is expected to do on
        // resume.
        controller.pause().resume();
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }
}
