/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which is served only as an AAR:
 * a plain Activity whose support action bar is the window's own action bar.
 */
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    /**
     * Gives the platform android.app.ActionBar, unlike AppCompat, whose getSupportActionBar
     * returns androidx.appcompat.app.ActionBar.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
