/*
 * Turns a push message carrying title and message extras into a notification, and also opens
 * MainActivity at once with those extras, which it shows in a dialog. Tapping the notification
 * opens the activity the same way.
 */
package com.norvorix.cozairadio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String title = extras.getString("title");
        String message = extras.getString("message");
        // A message missing either field is ignored: nothing is posted and nothing is opened.
        if (title != null && message != null) {
            Intent i = new Intent(context, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("title", title);
            i.putExtra("message", message);
            // CANCEL_CURRENT replaces an earlier pending intent with this request code, so the
            // notification carries this message's extras and not a previous one's.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 343234, i, PendingIntent.FLAG_CANCEL_CURRENT);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentText(message);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            Notification notification = builder.build();


            NotificationManagerCompat nm = NotificationManagerCompat.from(context);
            // The fixed id makes each new message replace the last notification instead of
            // stacking.
            nm.notify(423, notification);
            context.startActivity(i);
        }
    }
}
