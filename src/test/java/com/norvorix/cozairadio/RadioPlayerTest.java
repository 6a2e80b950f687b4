/*
 * Checks RadioPlayer, the streaming service, on its own and through MainActivity's play and stop
 * buttons under Robolectric. Each test registers media info for one stream address with
 * ShadowMediaPlayer, creates the service, and makes bindService hand out that service's own
 * binder. The tests then deliver start commands with START, STOP or EXIT, or the intents behind
 * the Play, Stop and Close actions of notification 435. Player work is awaited with
 * Host.finishTasks, and playback is read from the service's mediaPlayer field and its shadow.
 */
package com.norvorix.cozairadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayerTest {

    /**
     * ShadowMediaPlayer keys media info and exceptions by this data source, so it must equal what
     * the player is given.
     */
    private static final DataSource STREAM = DataSource.toDataSource("http://audio.example:8000/stream");

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private ServiceController<RadioPlayer> service;

    /** The host's part: the stream's media info, and the service that bindService hands out. */
    @Before
    public void host() {
        // Duration 60 000 ms with no preparation delay: playback completes after one minute of
        // looper time, which the play test relies on.
        ShadowMediaPlayer.addMediaInfo(STREAM, new ShadowMediaPlayer.MediaInfo(60_000, 0));
        service = Robolectric.buildService(RadioPlayer.class).create();
        // Pairs the service's component with the binder from its own onBind, so a binding activity
        // receives this very service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioPlayer.class), service.get().onBind(null));
    }

    @Test
    public void playStartsBindsNotifiesAndPlaysUntilStreamCompletes() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.play).performClick();
        // The play click only starts the service, so the test delivers that intent as a start
        // command itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RadioPlayer.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);
        Host.finishTasks();
        assertSame(service.get(), activity.radioPlayer);

        Notification notification = shadowOf(notifications).getNotification(435);
        // Bitwise check that the ongoing flag is set, so the notification cannot be swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Lumen iRadio", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lumen Internet Radio", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(service.get().mediaPlayer.isPlaying());

        // A second play while playing must only show the buffering toast.
        activity.findViewById(R.id.play).performClick();
        assertEquals("Radio is already playing. Please be patient as buffering might take some time...",
                ShadowToast.getTextOfLatestToast());

        // One minute of looper time reaches the 60 s duration. The player is then expected in
        // IDLE, and play must start it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(service.get().mediaPlayer).getState());
        activity.findViewById(R.id.play).performClick();
        Host.finishTasks();
        assertTrue(service.get().mediaPlayer.isPlaying());
    }

    @Test
    public void unreachableStreamToastsThatInternetIsNeeded() throws Exception {
        // Every prepare of the stream now throws IOException, and each attempt, including a later
        // START, must end in the Internet toast.
        ShadowMediaPlayer.addException(STREAM, new IOException("unreachable"));
        service.startCommand(0, 1);
        Host.finishTasks();
        assertEquals("You need an active Internet connection to listen to Lumen Internet Radio",
                ShadowToast.getTextOfLatestToast());
        assertFalse(service.get().mediaPlayer.isPlaying());
        service.withIntent(command("START")).startCommand(0, 2);
        Host.finishTasks();
        assertEquals("You need an active Internet connection to listen to Lumen Internet Radio",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopAndCloseWhileBufferingTakeEffect() throws Exception {
        CountDownLatch buffering = new CountDownLatch(1);
        // This task holds AsyncTask's serial executor until countDown, so STOP, START and EXIT all
        // arrive while the service's buffering is still queued.
        AsyncTask.SERIAL_EXECUTOR.execute(new FutureTask<>(() -> { buffering.await(); return null; }));
        service.startCommand(0, 1);
        service.withIntent(command("STOP")).startCommand(0, 2);
        // Read at once, because the later commands would replace this toast.
        String stopped = ShadowToast.getTextOfLatestToast();
        service.withIntent(command("START")).startCommand(0, 3);
        service.withIntent(command("EXIT")).startCommand(0, 4);
        buffering.countDown();
        Host.finishTasks();
        assertEquals("Radio stopping...", stopped);
        // When the held work finally runs, the stop and exit sent during buffering must prevail,
        // leaving nothing playing.
        assertFalse(service.get().mediaPlayer.isPlaying());
        service.withIntent(command("START")).startCommand(0, 5);
        assertEquals("Radio loading, please be patient...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopSendsStopActionWhenUnboundAndStopsBoundStream() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With nothing bound yet, the stop button sends a STOP start intent rather than calling
        // the service.
        activity.findViewById(R.id.stop).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("STOP", sent.getAction());
        service.withIntent(sent).startCommand(0, 1);
        // Idling delivers the binding, after which the activity holds the service instance.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service.get(), activity.radioPlayer);

        service.withIntent(command("START")).startCommand(0, 2);
        Host.finishTasks();
        // Now bound, the stop click acts at once: the toast and the stopped player are checked
        // without waiting.
        activity.findViewById(R.id.stop).performClick();
        assertEquals("Radio stopping...", ShadowToast.getTextOfLatestToast());
        assertFalse(service.get().mediaPlayer.isPlaying());
    }

    @Test
    public void notificationActionsDriveTheService() throws Exception {
        service.startCommand(0, 1);
        Host.finishTasks();
        // Each action wraps a PendingIntent whose saved intent is delivered as a start command, as
        // tapping the action would.
        Notification notification = shadowOf(notifications).getNotification(435);

        service.withIntent(action(notification, "Stop")).startCommand(0, 2);
        assertFalse(service.get().mediaPlayer.isPlaying());
        service.withIntent(action(notification, "Play")).startCommand(0, 3);
        Host.finishTasks();
        assertTrue(service.get().mediaPlayer.isPlaying());

        // Close must remove the notification, release the player into END, stop the service by
        // itself and clear running.
        service.withIntent(action(notification, "Close")).startCommand(0, 4);
        assertNull(shadowOf(notifications).getNotification(435));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.get().mediaPlayer).getState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(service.get().running);
    }

    private Intent command(String action) {
        // An explicit intent for RadioPlayer carrying only the given action.
        return new Intent(app, RadioPlayer.class).setAction(action);
    }

    /**
     * Finds the action by its title text and returns the intent its PendingIntent wraps. An
     * unknown title fails the test.
     */
    private static Intent action(Notification notification, String title) {
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(title)) {
                return shadowOf(action.actionIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no action " + title);
    }
}
