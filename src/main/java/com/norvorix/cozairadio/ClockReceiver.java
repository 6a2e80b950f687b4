package com.norvorix.cozairadio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ClockReceiver extends BroadcastReceiver {

    final MainActivity activity;

    ClockReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Registered for TIME_TICK, so the clock moves on once a minute.
        activity.updateTime();
    }
}
