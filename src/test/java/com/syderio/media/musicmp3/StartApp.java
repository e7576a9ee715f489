/*
 * Prints the visible text of the launcher screen with three songs installed, walking its view tree
 * depth-first from the window's decor view.
 */
package com.syderio.media.musicmp3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app's launcher under Robolectric and prints what its screen shows (see README). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Device.install("Autumn Leaves", "Ella Grey", "Blue Moon", "Sam Hollis", "Cold River", "The Ferns");
        Activity launcher = Robolectric.setupActivity(MusicBrowserActivity.class);
        print(launcher.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text views print their text, empty ones print nothing, and only non-text groups are
        // walked into.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
