/*
 * Runs the radio as a started and bound service. MainActivity reaches it through RadioBinder, and
 * the ongoing notification's Play, Stop and Close buttons reach it as START, STOP and EXIT intents
 * in onStartCommand. A start request with no action posts that notification and begins playback.
 * Each playback builds a new MediaPlayer, which StreamPrepareTask prepares in the background and
 * StreamCompletionListener resets at stream end. running marks the service as alive for
 * MainActivity, and playing marks a stream as buffering or playing.
 */
package com.norvorix.cozairadio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

public class RadioPlayer extends Service implements MediaPlayer.OnPreparedListener {

    /**
     * Replaced on each startPlayback. StreamPrepareTask and StreamCompletionListener read it
     * through the service, so they work on whichever instance is current.
     */
    MediaPlayer mediaPlayer;
    /**
     * True from onCreate until onDestroy or Close. MainActivity checks it to choose between
     * calling this instance and starting the service again.
     */
    public boolean running = false;
    private NotificationManager notificationManager;
    private final IBinder binder = new RadioBinder(this);
    /**
     * Set before buffering finishes, so repeated Play taps during loading do not create a second
     * player. Cleared by stopPlayback, a stream that cannot be opened and the end of the stream.
     */
    boolean playing = false;
    /**
     * Kept so stopPlayback can cancel a preparation that is still running.
     */
    private StreamPrepareTask prepareTask;

    void startPlayback() {
        if (playing) {
            Toast.makeText(this, "Radio is already playing. " +
                    "Please be patient as buffering might take some time...", Toast.LENGTH_SHORT).show();
        } else {
            playing = true;
            // A fresh player is made each time because a released MediaPlayer cannot be reused. The
            // previous one is released here unless stopPlayback already did.
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            Toast.makeText(this, "Radio loading, please be patient...", Toast.LENGTH_LONG).show();
            prepareTask = new StreamPrepareTask(this);
            // Preparation runs off the main thread because it blocks until the stream has
            // buffered.
            prepareTask.execute("http://audio.example:8000/stream");
        }
    }

    void stopPlayback() {
        try {
            // Acts while audio plays or is still buffering; cancelling the task keeps a buffering
            // stream from starting later. Any exception, such as one from a released player, is
            // swallowed.
            if (playing) {
                prepareTask.cancel(false);
                mediaPlayer.reset();
                mediaPlayer.release();
                Toast.makeText(this, "Radio stopping...", Toast.LENGTH_LONG).show();
                playing = false;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        running = true;
        // An initial player exists so that the first startPlayback has one to release.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        running = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null action covers two cases: a restart with no intent and a plain start such as
        // MainActivity's, which sets no action.
        String intentAction = null;

        if (intent != null) {
            intentAction = intent.getAction();
        }

        if (intentAction != null) {
            // Unknown actions fall through and change nothing. Close matches any action ending in
            // EXIT.
            if (intentAction.equals("START")) {
                startPlayback();
            } else if (intentAction.equals("STOP")) {
                stopPlayback();
            } else if (intentAction.endsWith("EXIT")) {
                stopPlayback();  // First stop the playback
                // Removes the ongoing notification posted below under the same id, since the user
                // cannot swipe it away.
                notificationManager.cancel(435);
                running = false;
                mediaPlayer.release();
                stopSelf();  // Then finish running
                // NOT_STICKY keeps the system from recreating the service after this stopSelf.
                return START_NOT_STICKY;
            }

        } else {
            // Start the playback
            Intent ai = new Intent(this, RadioPlayer.class);
            ai.setAction("START");

            // Each button has its own request code and action, so the three pending intents stay
            // distinct. UPDATE_CURRENT reuses an existing one and refreshes its extras.
            PendingIntent playIntent = PendingIntent.getService(this, 12345, ai,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Intent reStopIntent = new Intent(this, RadioPlayer.class);
            reStopIntent.setAction("STOP");

            PendingIntent stopIntent = PendingIntent.getService(this, 54321, reStopIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Exit service and notifications
            Intent eIntent = new Intent(this, RadioPlayer.class);
            eIntent.setAction("EXIT");

            PendingIntent exitIntent = PendingIntent.getService(this, 3454, eIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .addAction(R.drawable.ic_play, "Play", playIntent)
                    .addAction(R.drawable.ic_stop, "Stop", stopIntent)
                    .addAction(R.drawable.ic_close, "Close", exitIntent)
                    .setContentTitle("Lumen iRadio")
                    .setContentText("Lumen Internet Radio")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .setSmallIcon(R.drawable.ic_launcher);

            Intent appIntent = new Intent(this, MainActivity.class);
            PendingIntent appPendingIntent = PendingIntent.getActivity(this, 734, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(appPendingIntent);

            Notification notification = builder.build();
            // ONGOING stops the user from dismissing the notification; the Close action cancels
            // it.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;


            notificationManager.notify(435, notification);

            startPlayback();
        }

        // STICKY asks the system to recreate a killed service and call this method with a null
        // intent, which takes the notification-and-playback path above.
        return START_STICKY;
    }
}
