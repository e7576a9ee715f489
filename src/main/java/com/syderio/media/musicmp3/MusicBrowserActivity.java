/*
 * Lists the songs as two-line title and artist rows from the same query the service uses, so a
 * row's position is also its queue index. The screen binds to the playback service while started
 * and listens for metadata and queue broadcasts while resumed, refreshing the now-playing bar on
 * each one. A tap sends its position to the service through the binder kept in MusicUtils.
 */
package com.syderio.media.musicmp3;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The launcher: the songs in the service's queue order, the now-playing bar and the button bar.
 * A tap plays that song.
 */
public class MusicBrowserActivity extends ListActivity implements MusicUtils.Defs, ServiceConnection {
    private MusicUtils.ServiceToken mToken;
    private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MusicUtils.updateNowPlaying(MusicBrowserActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.browser);
        // Flags 0 mean the adapter neither requeries nor watches its cursor, so songs added later
        // show only when the screen is recreated.
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
                MediaPlaybackService.query(this),
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
        MusicUtils.updateButtonBar(this, R.id.songtab);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also starts the service; the token is null if the bind fails, and unbindFromService
        // accepts that.
        mToken = MusicUtils.bindToService(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MusicUtils.unbindFromService(mToken);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter f = new IntentFilter(MediaPlaybackService.META_CHANGED);
        f.addAction(MediaPlaybackService.QUEUE_CHANGED);
        // Registered only while resumed, paired with the unregister in onPause; refreshing at once
        // covers changes missed while paused.
        registerReceiver(mStatusListener, f);
        MusicUtils.updateNowPlaying(this);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mStatusListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        try {
            // A tap made before the binding connects is ignored.
            if (MusicUtils.sService != null) MusicUtils.sService.setQueuePosition(position);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * MusicUtils sets sService before calling here, so the bar can now read the current track.
     */
    public void onServiceConnected(ComponentName name, IBinder service) {
        MusicUtils.updateNowPlaying(this);
    }

    public void onServiceDisconnected(ComponentName name) {
    }
}
