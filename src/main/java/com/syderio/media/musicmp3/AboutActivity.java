/*
 * Fills the about screen's text view with the app name and the installed package's version name,
 * which is read from the package manager on create.
 */
package com.syderio.media.musicmp3;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the app's name and version. */
public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.about);
        // Stays empty if the package lookup fails, so the screen then shows the name followed by a
        // space.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_text)).setText(getString(R.string.app_name) + " " + version);
    }
}
