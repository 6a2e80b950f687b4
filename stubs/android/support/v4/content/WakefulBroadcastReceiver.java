// Stand-in for the support library's WakefulBroadcastReceiver: a plain BroadcastReceiver, as the
// app's receiver calls none of its wake-lock members.
package android.support.v4.content;

import android.content.BroadcastReceiver;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
