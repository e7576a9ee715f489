/*
 * Builds and posts the playback notification for MediaPlaybackService and keeps the service's
 * foreground state in step with whether music is playing. updateNotification reads the track from
 * MusicUtils.sService and removes the notification when there is no service or no track. Otherwise
 * it picks a form by API level: a text-only foreground notification below Honeycomb, custom
 * RemoteViews below Jelly Bean, and action buttons from Jelly Bean on, with MediaStyle from
 * Lollipop. setBitmapAndBuild attaches artwork, then chooses between startForeground and a plain
 * notify, recording the result in a static flag. Every notification built here is posted under
 * NOTIFY_ID, so each update replaces the last one.
 */
package com.syderio.media.musicmp3.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.syderio.media.musicmp3.MediaPlaybackService;
import com.syderio.media.musicmp3.MusicBrowserActivity;
import com.syderio.media.musicmp3.MusicUtils;
import com.syderio.media.musicmp3.R;

public class NotificationNew {
    private static final String TAG = NotificationNew.class.getCanonicalName();
    /**
     * One id for every post and cancel, so updates replace the same notification and
     * removeNotification clears it.
     */
    private static int NOTIFY_ID = 32432;
    /**
     * Whether the last build put the service in the foreground; it lets setBitmapAndBuild call
     * stopForeground only after a startForeground.
     */
    private static boolean sIsServiceForeground = false;

    public static void updateNotification(MediaPlaybackService mediaPlaybackService) {
        try {
            // A null track name means nothing is loaded, and a RemoteException means the service
            // cannot be reached; both clear the notification.
            if (MusicUtils.sService==null||MusicUtils.sService.getTrackName() == null) {
                removeNotification(mediaPlaybackService);
                return;
            }
        } catch (RemoteException e) {
            removeNotification(mediaPlaybackService);
            e.printStackTrace();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            updateSupportNotification(mediaPlaybackService);
            return;
        }
        // The four intents share request code 0 but differ in action, so the system keeps them as
        // separate PendingIntents. The pause action is wired to the play/pause toggle.
        final PendingIntent playIntent =
                PendingIntent.getService(mediaPlaybackService, 0, new
                        Intent(mediaPlaybackService, MediaPlaybackService.class).setAction("com.syderio.media.musicmp3.musicservicecommand.pause"), 0);
        final PendingIntent nextIntent = PendingIntent.getService(mediaPlaybackService, 0, new
                Intent(mediaPlaybackService, MediaPlaybackService.class).setAction("com.syderio.media.musicmp3.musicservicecommand.next"), 0);
        final PendingIntent prevIntent = PendingIntent.getService(mediaPlaybackService, 0, new
                Intent(mediaPlaybackService, MediaPlaybackService.class).setAction("com.syderio.media.musicmp3.musicservicecommand.previous"), 0);
        final PendingIntent closeIntent = PendingIntent.getService(mediaPlaybackService, 0, new
                Intent(mediaPlaybackService, MediaPlaybackService.class).setAction("com.syderio.media.musicmp3.musicservicecommand.stop"), 0);
        NotificationCompat.Builder builder;
        // Notification compat
        builder = new NotificationCompat.Builder(mediaPlaybackService);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) // For pre-JB
        {
            final RemoteViews contentViews = new RemoteViews(mediaPlaybackService.getPackageName(), R.layout.notification);
            try {
                contentViews.setTextViewText(R.id.song_title, MusicUtils.sService.getTrackName());
                contentViews.setTextViewText(R.id.song_artist, MusicUtils.sService.getArtistName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            contentViews.setOnClickPendingIntent(R.id.quick_play_pause_toggle, playIntent);
            contentViews.setOnClickPendingIntent(R.id.quick_next, nextIntent);
            contentViews.setOnClickPendingIntent(R.id.quick_prev, prevIntent);
            contentViews.setOnClickPendingIntent(R.id.close, closeIntent);
            try {
                // The toggle icon reflects the playing state at build time; a later change only
                // shows after another updateNotification call.
                final int toggleResId = MusicUtils.sService.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play_small;
                contentViews.setImageViewResource(R.id.quick_play_pause_toggle, toggleResId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            builder.setOngoing(true)
                    .setContent(contentViews);
        }
        else { // For JB and above
            try {
                builder.setContentTitle(MusicUtils.sService.getTrackName())
                        .setContentText(MusicUtils.sService.getArtistName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                // Actions are added in a fixed order (prev 0, play/pause 1, next 2, close 3);
                // setShowActionsInCompactView(0, 1, 2) relies on that order and leaves close to
                // the expanded view.
                final int playPauseResId = MusicUtils.sService.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play_small;
                    builder.addAction(R.drawable.ic_prev_small, "", prevIntent)
                            .addAction(playPauseResId, "", playIntent)
                            .addAction(R.drawable.ic_next_small, "", nextIntent)
                            .addAction(R.drawable.ic_close, "", closeIntent);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MediaStyle is tied to the service's media session, and public visibility shows full
            // content on the lock screen.
            builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setStyle(new android.support.v7.app.NotificationCompat.MediaStyle()
                            .setMediaSession(mediaPlaybackService.getMediaSession().getSessionToken())
                            .setShowActionsInCompactView(0, 1, 2));
        }

        // CLEAR_TOP brings back an existing browser activity instead of stacking a new one, and
        // FLAG_UPDATE_CURRENT reuses the one PendingIntent.
        Intent intent = new Intent(mediaPlaybackService, MusicBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendInt = PendingIntent.getActivity(mediaPlaybackService, 0 /* no requestCode */,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendInt);

        builder.setShowWhen(false);
        builder.setSmallIcon(R.drawable.ic_stat_note);

        // Falls back to the default artwork; setBitmapAndBuild falls back again to the small-icon
        // drawable if that is null too.
        Bitmap bitmap = MusicUtils.getArtwork(mediaPlaybackService, mediaPlaybackService.getAudioId(), mediaPlaybackService.getAlbumId(), false);
        if (bitmap != null) {
            setBitmapAndBuild(bitmap, mediaPlaybackService, builder);
        }
        else {
            Bitmap bmp = MusicUtils.getDefaultArtwork(mediaPlaybackService);
            setBitmapAndBuild(bmp, mediaPlaybackService, builder);
        }
    }

    private static void setBitmapAndBuild(Bitmap bitmap, @NonNull MediaPlaybackService playbackService, NotificationCompat.Builder builder) {
        if (bitmap == null) {
            final Drawable drawable = playbackService.getResources().getDrawable(R.drawable.ic_stat_note);
            // The cast expects the resource to load as a BitmapDrawable.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        }
        builder.setLargeIcon(bitmap);
        final Notification notification = builder.build();
        final boolean isPlaying = playbackService.isPlaying();
        // Trace: a playing update calls startForeground and sets the flag true. A later paused
        // update calls stopForeground(false), which keeps the notification, then re-posts it with
        // notify and sets the flag false. A further paused update skips stopForeground.
        if (isPlaying) {
            playbackService.startForeground(NOTIFY_ID, notification);
        }
        else {
            if(sIsServiceForeground ) playbackService.stopForeground(false);
            NotificationManager notificationManager =
                    (NotificationManager) playbackService.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFY_ID, notification);
        }
        sIsServiceForeground = isPlaying;
    }

    /**
     * Below Honeycomb the service always goes to the foreground, whether or not it is playing.
     * Text is read from the service object itself, and sIsServiceForeground is not updated.
     */
    private static void updateSupportNotification(MediaPlaybackService playbackService) {
        // Notification compat
        NotificationCompat.Builder builder = new NotificationCompat.Builder(playbackService);
        Intent intent = new Intent(playbackService, MusicBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendInt = PendingIntent.getActivity(playbackService, 0 /* no requestCode */,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendInt)
                .setOngoing(true)
                .setContentTitle(playbackService.getTrackName())
                .setContentText(playbackService.getArtistName());
        builder.setSmallIcon(R.drawable.ic_stat_note);
        playbackService.startForeground(NOTIFY_ID, builder.build());
    }

    /**
     * Cancels by id only; foreground state and sIsServiceForeground are left unchanged. Any
     * Context can be passed.
     */
    public static void removeNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFY_ID);
    }
}
