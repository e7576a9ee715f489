/*
 * Shows the settings screen: rows that open store pages, the about screen or a sleep-timer dialog,
 * plus a banner ad and the shared now-playing bar. onCreate finds the rows and hides the
 * promotional ones when Utils.CheckShowSelfAds returns false. It then wires the click handlers and
 * sets up ads. onStart and onStop bind and unbind the playback service through MusicUtils, and the
 * osc callback keeps mService current in between. onResume and onPause register and unregister a
 * receiver for metadata and queue broadcasts that refreshes the now-playing display, and pass each
 * lifecycle step on to the ad view.
 */
package com.syderio.media.musicmp3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banana.lib.AppSelfLib;
import com.banana.lib.CoreService;
import com.syderio.media.musicmp3.utils.SleepTimerUtils;
import com.syderio.media.musicmp3.utils.Utils;
import com.google.android.gms.ads.AdView;

public class SettingsActivity extends Activity implements MusicUtils.Defs {
    /**
     * Key of a boolean in the "my_data" preferences; onCreate and onResume both reread it into
     * startFlag.
     */
    public static final String STATE_START = "start";
    public static final String STATE_CANCEL = "cancel";
    public static final String MINUTE = "minute";
    private SharedPreferences share;
    boolean cancelFlag;
    private boolean startFlag;
    /**
     * Seeded from MusicUtils.sService in onCreate so the sleep timer has a service before osc
     * connects; osc later overwrites it on connect and clears it on disconnect.
     */
    private IMediaPlaybackService mService = null;
    private TextView tvGeneral;
    private LinearLayout mLayoutCallRecorder,
            mLayoutVoiceRecorder,
            mLayoutMoreApps,
            mLayoutRateStar,
            mLayoutSleepTimer,
            mLayoutAbout,
            mLayoutPolicy;
    private MusicUtils.ServiceToken mToken;
    private BroadcastReceiver mTrackListListener;
    Activity activity;
    AdView adView;

    public SettingsActivity() {
        // The handler ignores both arguments, which is what lets onResume call it directly with
        // nulls to force an immediate refresh.
        mTrackListListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MusicUtils.updateNowPlaying(SettingsActivity.this);
            }
        };
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.setting_activity);
        mLayoutCallRecorder = (LinearLayout) findViewById(R.id.layout_call_recorder);
        mLayoutVoiceRecorder = (LinearLayout) findViewById(R.id.layout_music_player);
        mLayoutMoreApps = (LinearLayout) findViewById(R.id.layout_more_app);
        mLayoutRateStar = (LinearLayout) findViewById(R.id.layout_rate_star);
        mLayoutAbout = (LinearLayout) findViewById(R.id.layout_about);
        mLayoutPolicy = (LinearLayout) findViewById(R.id.layout_policy);
        mLayoutSleepTimer = (LinearLayout) findViewById(R.id.layout_sleep_timer);
        tvGeneral = (TextView) findViewById(R.id.layout_general);

        // With self-promotion off, the general header and the three store-link rows are hidden;
        // rate, about and sleep timer stay visible.
        if (!Utils.CheckShowSelfAds(this)) {
            tvGeneral.setVisibility(View.GONE);
            mLayoutCallRecorder.setVisibility(View.GONE);
            mLayoutVoiceRecorder.setVisibility(View.GONE);
            mLayoutMoreApps.setVisibility(View.GONE);
        }

        // Kept so the anonymous click listeners can hand the activity to the sleep-timer dialog.
        activity = this;
        mService = MusicUtils.sService;
        initListenerView();
        share = getSharedPreferences("my_data", Context.MODE_PRIVATE);
        startFlag = share.getBoolean(STATE_START, false);

        // Highlights the settings entry of the shared button bar, identified by its view id.
        MusicUtils.updateButtonBar(this,R.id.settingbar);

        String KEY_NUMBER_UNLOCK_APPEAR = SettingsActivity.class.getName();
        String dtStart = "2016-09-02T09:27:37Z";
        int showAfterCount = 0;
        AppSelfLib.isEnableBannerAds(this, KEY_NUMBER_UNLOCK_APPEAR, dtStart, showAfterCount);
        // Any exception from package-name setup or ad creation is printed and swallowed, so adView
        // may stay null; every lifecycle method checks it before use.
        try {
            CoreService.initPackageName(this);
            CoreService.initCallRecorderPackageName(this);
            CoreService.initVoiceRecorderPackageName(this);
            adView = MusicUtils.callAds(this);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        IntentFilter f = new IntentFilter();
        f.addAction("com.syderio.media.musicmp3.metachanged");
        f.addAction("com.syderio.media.musicmp3.queuechanged");
        // Paired with unregisterReceiver in onPause; registering in onResume keeps the receiver
        // active only while the screen is visible.
        registerReceiver(mTrackListListener, f);
        // Refreshes the now-playing display at once instead of waiting for the next broadcast.
        mTrackListListener.onReceive(null, null);
        MusicUtils.setSpinnerState(this);
        // Reread so a value changed while this screen was paused is picked up.
        startFlag = share.getBoolean(STATE_START, false);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Must follow the registration in onResume; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        unregisterReceiver(mTrackListListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    protected void onSaveInstanceState(Bundle outIcicle) {
        super.onSaveInstanceState(outIcicle);
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        MusicUtils.updateNowPlaying(this);
    }

    public void onServiceDisconnected(ComponentName name) {
        finish();
    }

    /**
     * Pauses only when the service exists and reports playing; a RemoteException is swallowed,
     * leaving playback as it was.
     */
    private void doPausePlay() {
        try {
            if (mService != null) {
                if (mService.isPlaying()) {
                    mService.pause();
                }
            }
        } catch (RemoteException ex) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The token is kept so onStop unbinds this same binding; binding in onStart and unbinding
        // in onStop keeps the pairs balanced across restarts.
        mToken = MusicUtils.bindToService(this, osc);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MusicUtils.unbindFromService(mToken);
    }

    /**
     * Turns the binder into the AIDL interface on connect and nulls mService on disconnect, so
     * every user of mService must allow for null.
     */
    private ServiceConnection osc = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            mService = IMediaPlaybackService.Stub.asInterface(obj);
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };


    private void initListenerView() {
        mLayoutCallRecorder.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                onCallRecordClick();

            }
        });

        mLayoutVoiceRecorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onVoiceRecorderClick();

            }
        });

        mLayoutMoreApps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onMoreAppsClick();

            }
        });

        mLayoutRateStar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onRateStarClick();
            }
        });
        mLayoutAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onAboutClick();
            }
        });
        // The policy row is hidden and its listener does nothing.
        mLayoutPolicy.setVisibility(View.GONE);
        mLayoutPolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });
        mLayoutSleepTimer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A new helper is built on each click with whatever mService holds at that moment,
                // which may be null if the service has not connected yet.
                SleepTimerUtils sleepTimerUtils = new SleepTimerUtils(mService);
                sleepTimerUtils.showDialogTimer(activity);
            }
        });
    }

    /**
     * If no activity handles the library's store intent, it falls back to the web store page for a
     * fixed package id.
     */
    private void onCallRecordClick() {
        try {
            AppSelfLib.openGooglePlayCallRecorder(this);
        } catch (ActivityNotFoundException e) {
            String appPackageName = "com.toh.callrecord";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Any failure is printed and the click does nothing.
     */
    private void onMoreAppsClick() {

        try {
            AppSelfLib.openGooglePlayNewApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same handling as the more-apps row: failures are printed and ignored.
     */
    private void onVoiceRecorderClick() {
        try {
            AppSelfLib.openGooglePlayVoiceRecorder(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRemoveAdsClick() {


    }

    private void onAboutClick() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Tries the market scheme first and, if no store app can handle it, opens the web URL; both
     * append the package name as the id query value.
     */
    private void onRateStarClick() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }


    /**
     * Sleeps on a background thread, then pauses playback on the UI thread through doPausePlay.
     * Being an inner class, it holds a reference to this activity for as long as it runs.
     */
    public class TimerAsyn extends AsyncTask<Integer, Void, Void> {
        Activity parentActivity;

        public TimerAsyn(Activity ctx) {
            this.parentActivity = ctx;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // The first parameter is required; an empty argument list throws
            // ArrayIndexOutOfBoundsException. The loop runs seconds + 1 times, so 60 sleeps about
            // 61 seconds.
            int seconds = params[0];
            for (int i = 0; i <= seconds; i++) {
                SystemClock.sleep(1000);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            doPausePlay();
        }

    }
}
