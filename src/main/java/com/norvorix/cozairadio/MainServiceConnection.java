/*
 * Hands MainActivity the RadioPlayer instance carried by RadioBinder once a bind completes, and
 * clears it if the connection is lost. The activity therefore calls the service directly only
 * while connected.
 */
package com.norvorix.cozairadio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MainServiceConnection implements ServiceConnection {

    final MainActivity activity;

    MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.radioPlayer = ((RadioBinder)service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.radioPlayer = null;
    }
}
