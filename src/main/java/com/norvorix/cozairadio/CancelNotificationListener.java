/*
 * Dismisses the push-message notification, which GcmBroadcastReceiver posts under id 423, when the
 * user presses the dialog button MainActivity shows for that message.
 */
package com.norvorix.cozairadio;

import android.content.DialogInterface;
import android.support.v4.app.NotificationManagerCompat;

class CancelNotificationListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    CancelNotificationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NotificationManagerCompat nm = NotificationManagerCompat.from(activity);
        nm.cancel(423);
    }
}
