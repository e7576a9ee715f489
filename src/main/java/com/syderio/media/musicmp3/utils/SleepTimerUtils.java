/*
 * Shows a dialog with a minute slider for a sleep timer that pauses playback when it expires. The
 * deadline lives in MusicUtils.lastestTime. The dialog reads it to preset the slider, and the
 * expiry runnable clears it. Releasing the slider at a nonzero value schedules the runnable on a
 * static Handler and also starts the MusicUtils and SleepTimer timers. Releasing it at zero
 * cancels both the callback and the MusicUtils timer. The service is kept in a static field, so
 * the most recently constructed instance decides which service gets paused.
 */
package com.syderio.media.musicmp3.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syderio.media.musicmp3.IMediaPlaybackService;
import com.syderio.media.musicmp3.MusicUtils;
import com.syderio.media.musicmp3.R;

public class SleepTimerUtils {
	static IMediaPlaybackService mService;

	public SleepTimerUtils(IMediaPlaybackService mService) {
		super();
		SleepTimerUtils.mService = mService;
	}

	/**
	 * Static, so every dialog shares the same handler and runnable, letting a later dialog remove
	 * a callback posted by an earlier one.
	 */
	static Handler handler = new Handler();
	static Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Clears the deadline before pausing, so a reopened dialog shows zero even if the
			// pause throws or no service is set.
			MusicUtils.lastestTime = 0;
			if (mService != null) {
				try {
					mService.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void showDialogTimer(final Activity activity) {
		AlertDialog.Builder popDialog;
		popDialog = new AlertDialog.Builder(activity);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View Viewlayout = inflater.inflate(R.layout.timer_dialog,
				(ViewGroup) activity.findViewById(R.id.layout_dialog));
		final TextView item2 = (TextView) Viewlayout
				.findViewById(R.id.txtItem2);
		popDialog.setView(Viewlayout);
		SeekBar seek = (SeekBar) Viewlayout.findViewById(R.id.seekBar1);
		// Slider units are minutes, so 120 allows up to two hours.
		seek.setMax(120);
		long currentTime = System.currentTimeMillis();
		long millisLeft = MusicUtils.lastestTime - currentTime;
		if (millisLeft <= 0) {
			seek.setProgress(0);
			item2.setText(activity.getString(R.string.str_timer_stop_music)
					+ " " + 0 + " "
					+ activity.getString(R.string.str_second));
		} else {
			// Integer division truncates to whole minutes: 90,000 ms left gives 1.
			int iMinutes = (int) millisLeft / (1000 * 60);
			seek.setProgress(iMinutes);
			item2.setText(activity.getString(R.string.str_timer_stop_music)
					+ " " + iMinutes + " "
					+ activity.getString(R.string.str_second));
		}
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				int progress = seekBar.getProgress();
				if (progress == 0) {
					MusicUtils.lastestTime = 0;
					item2.setText(activity
							.getString(R.string.str_timer_stop_music)
							+ " "
							+ progress
							+ " "
							+ activity.getString(R.string.str_second));
					try {
						MusicUtils.removeTimer();
						handler.removeCallbacks(runnable);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					long currentTime = System.currentTimeMillis();
					// The deadline is now plus the minutes in milliseconds: 30 gives 1,800,000 ms,
					// and even 120 still fits in an int.
					MusicUtils.lastestTime = currentTime + progress * 60 * 1000;
					item2.setText(activity
							.getString(R.string.str_timer_stop_music)
							+ " "
							+ progress
							+ " "
							+ activity.getString(R.string.str_second));

					try {
						MusicUtils.startTimer(progress);
						// Removing first leaves only one pending pause when the timer is changed.
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, progress * 60 * 1000);
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(activity);
						SleepTimer
								.setTimer(activity, prefs, progress * 60 * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (progress == 0) {
					item2.setText(activity
							.getString(R.string.str_timer_stop_music)
							+ " "
							+ progress
							+ " "
							+ activity.getString(R.string.str_second));
					
				} else {
					long currentTime = System.currentTimeMillis();
					// Updates the deadline while dragging but schedules nothing; the pause is
					// armed only when the touch ends.
					MusicUtils.lastestTime = currentTime + progress * 60 * 1000;
					item2.setText(activity
							.getString(R.string.str_timer_stop_music)
							+ " "
							+ progress
							+ " "
							+ activity.getString(R.string.str_second));
					
				}

			}
		});
		popDialog.create();
		popDialog.show();

	}

}
