/*
 * Decides whether self-promotion banner ads may appear by passing a fixed preference key, a start
 * timestamp and a zero show-after count to the library check.
 */
package com.syderio.media.musicmp3.utils;

import android.content.Context;

import com.banana.lib.AppSelfLib;

public class Utils {
	public static boolean CheckShowSelfAds(Context context) {
		String KEY_CHECK_SHOW_SELF_ADS_APPEAR = "KEY_CHECK_SHOW_SELF_ADS_APPEAR";
		String dtStart = "2017-03-16T00:27:37Z";
		int showAfterCount = 0;
		return AppSelfLib.isEnableBannerAds(context,
				KEY_CHECK_SHOW_SELF_ADS_APPEAR, dtStart, showAfterCount);
	}

}
