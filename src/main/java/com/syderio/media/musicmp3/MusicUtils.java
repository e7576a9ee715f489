/*
 * Static helpers shared by the screens. They start and bind the playback service and keep its
 * binder in sService for every caller. They also draw the now-playing bar and the two-tab button
 * bar, show the scanner spinner, add the ad view, run the sleep timer and load album art. The
 * sleep timer is one runnable on a main-looper Handler, so it runs on the UI thread, and starting
 * a timer first removes the pending one. bindToService is paired with unbindFromService through
 * the returned token.
 */
package com.syderio.media.musicmp3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.InputStream;

public class MusicUtils {
    public interface Defs {
    }

    /**
     * Set when a binding connects and cleared only on disconnect, so the notification keeps
     * working after a screen unbinds.
     */
    public static IMediaPlaybackService sService = null;
    /** The sleep deadline in ms, 0 for none. */
    public static long lastestTime = 0;
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * The deadline is cleared before pausing, so the timer reads as off even if the binder call
     * throws; with no service bound nothing is paused.
     */
    private static final Runnable sSleep = () -> {
        lastestTime = 0;
        try {
            if (sService != null) sService.pause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    };

    /**
     * Remembers which context bound which connection, so the same pair can be unbound later.
     */
    public static class ServiceToken {
        final Context mContext;
        final ServiceConnection mConnection;

        ServiceToken(Context context, ServiceConnection connection) {
            mContext = context;
            mConnection = connection;
        }
    }

    /** Starts and binds the playback service; callback hears of the connection after sService is set. */
    public static ServiceToken bindToService(Context context, final ServiceConnection callback) {
        Intent intent = new Intent(context, MediaPlaybackService.class);
        // Starting the service, not only binding, keeps it running after every screen unbinds,
        // until it stops itself.
        context.startService(intent);
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                sService = IMediaPlaybackService.Stub.asInterface(service);
                // sService is set before the callback runs, so the caller can use it at once.
                if (callback != null) callback.onServiceConnected(name, service);
            }

            public void onServiceDisconnected(ComponentName name) {
                // The callback runs while sService still holds the old binder; it is cleared
                // afterwards.
                if (callback != null) callback.onServiceDisconnected(name);
                sService = null;
            }
        };
        // Flags 0 omit BIND_AUTO_CREATE, so the startService call above is what creates the
        // service; a failed bind returns null.
        return context.bindService(intent, connection, 0) ? new ServiceToken(context, connection) : null;
    }

    public static void unbindFromService(ServiceToken token) {
        // A null token from a failed bind is skipped.
        if (token != null) token.mContext.unbindService(token.mConnection);
    }

    /** Shows the current track's title and artist in the now-playing bar, or hides the bar. */
    public static void updateNowPlaying(Activity a) {
        // The activity's layout must hold R.id.nowplaying with title and artist views inside, or
        // the calls below throw a null pointer exception.
        View nowPlaying = a.findViewById(R.id.nowplaying);
        try {
            // Each getter is a separate binder call; a null title means the service has no current
            // track.
            if (sService != null && sService.getTrackName() != null) {
                ((TextView) nowPlaying.findViewById(R.id.title)).setText(sService.getTrackName());
                ((TextView) nowPlaying.findViewById(R.id.artist)).setText(sService.getArtistName());
                nowPlaying.setVisibility(View.VISIBLE);
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached with no service, no track or a failed binder call.
        nowPlaying.setVisibility(View.GONE);
    }

    /** Selects the tab of this screen; the other tab opens its screen. */
    public static void updateButtonBar(final Activity a, int highlight) {
        for (int id : new int[]{R.id.songtab, R.id.settingbar}) {
            View tab = a.findViewById(id);
            // Only this screen's tab is selected and left without a listener; with songtab
            // highlighted, settingbar opens SettingsActivity.
            tab.setSelected(id == highlight);
            final Class<?> screen = id == R.id.settingbar ? SettingsActivity.class : MusicBrowserActivity.class;
            // CLEAR_TOP finishes the screens above an existing instance of the target in the task
            // instead of stacking another copy.
            if (id != highlight) tab.setOnClickListener(v -> a.startActivity(
                    new Intent(a, screen).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        }
    }

    /** Shows the spinner while the media scanner runs. */
    public static void setSpinnerState(Activity a) {
        Cursor c = a.getContentResolver().query(MediaStore.getMediaScannerUri(),
                new String[]{MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);
        // The scanner Uri yields a row while a scan runs, so a non-empty cursor means scanning; a
        // null cursor counts as idle.
        boolean scanning = c != null && c.getCount() > 0;
        if (c != null) c.close();
        a.findViewById(R.id.progress).setVisibility(scanning ? View.VISIBLE : View.GONE);
    }

    public static AdView callAds(Activity a) {
        AdView adView = new AdView(a);
        ((ViewGroup) a.findViewById(R.id.ad_layout)).addView(adView);
        return adView;
    }

    /** Pauses sService after this many minutes, replacing an earlier timer. */
    public static void startTimer(int minutes) {
        removeTimer();
        // The 1000L makes the product a long: 2 minutes becomes 120000 ms.
        sHandler.postDelayed(sSleep, minutes * 60 * 1000L);
    }

    public static void removeTimer() {
        sHandler.removeCallbacks(sSleep);
    }

    /** The album's art, else the default art when allowed, else null. */
    public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowDefault) {
        // Try-with-resources closes the stream whether or not decoding succeeds.
        try (InputStream in = context.getContentResolver().openInputStream(
                ContentUris.withAppendedId(sArtworkUri, albumId))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot read, which falls through to the
            // default just as a missing file does.
            if (bitmap != null) return bitmap;
        } catch (Exception e) {
            // no art for this album
        }
        return allowDefault ? getDefaultArtwork(context) : null;
    }

    public static Bitmap getDefaultArtwork(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_artwork);
    }
}
