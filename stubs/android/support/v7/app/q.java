// Stand-in for the support library's compat activity, under the obfuscated name the app calls:
// a framework Activity whose f() hands back the window's action bar.
package android.support.v7.app;

import android.app.Activity;

public class q extends Activity {

    public ActionBar f() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
