/*
 * Runs before any screen starts. It clears the MusicUtils statics, inserts the songs, sets the
 * player shadow and creates the service. It then routes every later bindService to that service's
 * binder, so the test and the screens share one instance.
 */
package com.syderio.media.musicmp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the device under Robolectric: the media stand-in holding these songs (title, artist
 * pairs), three-minute media for the shadow MediaPlayer, and the playback service behind
 * bindService.
 */
class Device {
    static MediaPlaybackService install(String... songs) {
        // Clears what an earlier install may have left in the MusicUtils statics.
        MusicUtils.sService = null;
        MusicUtils.lastestTime = 0;
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Arguments alternate title and artist; an odd count throws at songs[i + 1].
        for (int i = 0; i < songs.length; i += 2) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Audio.Media.TITLE, songs[i]);
            v.put(MediaStore.Audio.Media.ARTIST, songs[i + 1]);
            // Album ids are the title's argument index: 0, 2 and 4 for three songs.
            v.put(MediaStore.Audio.Media.ALBUM_ID, i);
            // IS_MUSIC 1 is what the service's query selects on.
            v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        }
        // Every data source reports a duration of 180000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        // setupService runs onCreate, so the queue is loaded from the rows just inserted.
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        // bindService for this component now delivers this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlaybackService.class), service.onBind(null));
        return service;
    }
}
