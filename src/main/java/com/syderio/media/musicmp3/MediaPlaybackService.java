/*
 * Runs music playback as a started, bindable service over one cursor of music rows sorted by
 * title, and that cursor is the queue. An index into it selects the track. play(int) loads the
 * track into one reused MediaPlayer and play() starts it, while track completion, the start
 * commands and binder calls go through step, play and pause. Each state change goes through
 * changed(), which refreshes the notification and broadcasts META_CHANGED. The getters read
 * metadata from the same cursor after moving it back to the current index.
 */
package com.syderio.media.musicmp3;

import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;

import com.syderio.media.musicmp3.utils.NotificationNew;

/**
 * Plays the music on the device, in title order, and keeps the playback notification current.
 */
public class MediaPlaybackService extends Service {
    public static final String SERVICECMD = "com.syderio.media.musicmp3.musicservicecommand.";
    public static final String META_CHANGED = "com.syderio.media.musicmp3.metachanged";
    public static final String QUEUE_CHANGED = "com.syderio.media.musicmp3.queuechanged";
    /**
     * The getters read columns by index, so this order fixes them: 0 id, 1 title, 2 artist, 3
     * album id.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};
    private Cursor mCursor;
    /**
     * Index into mCursor of the current track; it starts at 0, so the getters report the first row
     * even before anything plays.
     */
    private int mPos;
    private boolean mPlaying;
    /**
     * True once the track at mPos is prepared; play(int) clears it before loading, so after a
     * failed load the next play() retries the load.
     */
    private boolean mLoaded;
    private MediaPlayer mPlayer;
    private MediaSessionCompat mSession;

    /** The queue: all music on the device, sorted by title. The browser lists the same rows. */
    public static Cursor query(Context context) {
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                MediaStore.Audio.Media.IS_MUSIC + "=?", new String[]{"1"}, MediaStore.Audio.Media.TITLE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, "MediaPlaybackService");
        mPlayer = new MediaPlayer();
        // When a track ends the queue advances by one, wrapping from the last row to the first.
        mPlayer.setOnCompletionListener(mp -> step(1));
        mCursor = query(this);
        // An empty cursor with the same columns replaces a null result, so getCount and
        // moveToPosition never meet null and the queue is just empty.
        if (mCursor == null) mCursor = new MatrixCursor(COLUMNS);
        sendBroadcast(new Intent(QUEUE_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a START_STICKY restart delivers, or an intent with no action
        // becomes the empty string and matches no case.
        String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
        // Stripping the prefix turns SERVICECMD plus next into next; unknown actions fall through
        // and do nothing.
        switch (action.replace(SERVICECMD, "")) {
            case "pause":
                if (mPlaying) pause();
                else play();
                break;
            case "next":
                step(1);
                break;
            case "previous":
                step(-1);
                break;
            case "stop":
                pause();
                stopForeground(true);
                NotificationNew.removeNotification(this);
                stopSelf();
                break;
        }
        // START_STICKY asks the system to recreate the service after it is killed; the null check
        // above handles that null redelivery.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mPlayer.release();
        mSession.release();
        mCursor.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Every client gets this binder; setQueuePosition jumps straight to that index and plays it.
     */
    private final IBinder mBinder = new IMediaPlaybackService.Stub() {
        public boolean isPlaying() {
            return mPlaying;
        }

        public void pause() {
            MediaPlaybackService.this.pause();
        }

        public String getTrackName() {
            return MediaPlaybackService.this.getTrackName();
        }

        public String getArtistName() {
            return MediaPlaybackService.this.getArtistName();
        }

        public void setQueuePosition(int index) {
            play(index);
        }
    };

    /**
     * Runs after every playback change, a failed load included, so the notification and any
     * META_CHANGED listener re-read the current track.
     */
    private void changed() {
        NotificationNew.updateNotification(this);
        sendBroadcast(new Intent(META_CHANGED));
    }

    /** Moves through the queue by delta, wrapping around, and plays. */
    private void step(int delta) {
        // floorMod keeps negative steps in range: with 3 rows, position 0 and delta -1 give 2, and
        // position 2 and delta 1 give 0.
        if (mCursor.getCount() > 0) play(Math.floorMod(mPos + delta, mCursor.getCount()));
    }

    private void play(int pos) {
        // An index outside the cursor leaves all state untouched.
        if (!mCursor.moveToPosition(pos)) return;
        mPos = pos;
        // Cleared before loading, so if a step below throws, the service holds the new position
        // with no loaded track.
        mPlaying = mLoaded = false;
        try {
            // reset() returns the player to idle, and setDataSource is only allowed from idle,
            // whatever state the last track left.
            mPlayer.reset();
            mPlayer.setDataSource(this, ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCursor.getLong(0)));
            mPlayer.prepare();
            mLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Still reports the change, so the notification and screens move to the new position
            // even though nothing plays.
            changed();
            return;
        }
        // mLoaded is now true, so this starts playback instead of loading again.
        play();
    }

    /** Resumes the current track, loading it first if needed. */
    private void play() {
        if (!mLoaded) {
            // play(int) calls back here once the track is prepared and not after a failure, so the
            // two methods cannot loop.
            play(mPos);
        } else if (!mPlaying) {
            mPlayer.start();
            mPlaying = true;
            changed();
        }
    }

    public void pause() {
        if (mPlaying) {
            mPlayer.pause();
            mPlaying = false;
            changed();
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    private boolean hasTrack() {
        // Moves the shared cursor to mPos; false on an empty queue, and the getters then return
        // null or -1.
        return mCursor.moveToPosition(mPos);
    }

    public String getTrackName() {
        return hasTrack() ? mCursor.getString(1) : null;
    }

    public String getArtistName() {
        return hasTrack() ? mCursor.getString(2) : null;
    }

    public long getAudioId() {
        return hasTrack() ? mCursor.getLong(0) : -1;
    }

    public long getAlbumId() {
        return hasTrack() ? mCursor.getLong(3) : -1;
    }

    public MediaSessionCompat getMediaSession() {
        return mSession;
    }
}
