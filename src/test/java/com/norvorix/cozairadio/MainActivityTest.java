/*
 * Drives MainActivity under Robolectric and checks what the user sees and what reaches the push
 * server: the action bar, clock cards, slider and buttons on start, the clock following TIME_TICK,
 * the music stream volume, one-time token registration, the missing Play services path, and push
 * messages becoming a notification and a dialog. Before each test a fresh PushServer starts on a
 * free port and its URL goes into the cozairadio.push.server property. After each test it is
 * stopped. Tests that start background work call Host.finishTasks before asserting on its results.
 */
package com.norvorix.cozairadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvorix.cozairadio.flipview.Flipmeter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PushServer server;

    @Before
    public void startPushServer() throws Exception {
        server = new PushServer();
        // Set before any test builds its activity, so the address points at this test's own
        // server.
        System.setProperty("cozairadio.push.server", server.url());
    }

    @After
    public void stopPushServer() {
        server.stop();
    }

    @Test
    public void startShowsActionBarClockSliderAndButtons() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ActionBar bar = activity.getSupportActionBar();
        // The comparison is exact, so the leading space in the expected title must stay.
        assertEquals(" Internet Radio", bar.getTitle());
        // Bitwise check: DISPLAY_SHOW_HOME must be among the display options, whatever other flags
        // are set.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
        // isShown also requires every ancestor to be visible and attached, so each view must
        // really be on screen, not just in the layout.
        for (int id : new int[] {R.id.hour, R.id.minute, R.id.period, R.id.seek_bar, R.id.play, R.id.stop}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void clockShowsTimeAndFollowsTimeTickUntilStopped() {
        // Taken before setup so the check below accepts the minute at this instant as well as the
        // minute at the check.
        long before = System.currentTimeMillis();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertShowsTime(activity, before);

        Flipmeter hour = activity.findViewById(R.id.hour);
        hour.setValue(0, false);  // a 12-hour clock never shows 00
        // Because 00 differs from any real hour, the tick has to overwrite it for the next check
        // to pass.
        before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the flip's animation
        assertShowsTime(activity, before);

        // Once paused and stopped, ticks must no longer update the clock, so the 00 set next has
        // to survive the broadcast.
        controller.pause().stop();
        hour.setValue(0, false);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00", hour.getText().toString());
    }

    /**
     * Accepts the time at either end of the window from before to now, so crossing a minute
     * boundary does not fail the test. For example, before at 09:59:59 and now at 10:00:00 allow
     * "09:59 AM" or "10:00 AM".
     */
    private static void assertShowsTime(MainActivity activity, long before) {
        String shown = text(activity, R.id.hour) + ":" + text(activity, R.id.minute) + " "
                + text(activity, R.id.period);
        // hh gives a zero-padded 12-hour hour from 01 to 12, matching the two-digit cards, and a
        // gives AM or PM in English.
        SimpleDateFormat clock = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        String atStart = clock.format(new Date(before));
        // The shown text is the failure message, so a failure reports what the clock actually
        // displayed.
        assertTrue(shown, shown.equals(atStart) || shown.equals(clock.format(new Date())));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void volumeSliderFollowsAndSetsMusicStream() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The volume is set before the activity exists, so a slider at 3 proves it read the stream
        // on start. Flag 0 shows no system volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        SeekBar slider = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.seek_bar);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.getMax());
        assertEquals(3, slider.getProgress());

        // setProgress from code reports fromUser as false, so this passes only if the listener
        // writes the volume for changes the user did not make.
        slider.setProgress(7);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void registersTokenOnceWithPushServer() throws Exception {
        // With the gms package installed, the availability check returns SUCCESS and register
        // returns a random UUID token.
        Host.installPlayServices();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Waits for the background registration and its main-thread result before the server and
        // toast are checked.
        Host.finishTasks();
        String token = activity.getGcmToken();
        assertTrue(server.holds(token));
        assertTrue(activity.isGcmSent());
        assertEquals("Device registered for receiving push notifications!", ShadowToast.getTextOfLatestToast());

        // register returns a new random UUID on each call, so an unchanged token and no extra
        // toast show that the second activity registered nothing.
        int toasts = ShadowToast.shownToastCount();
        Robolectric.setupActivity(MainActivity.class);
        Host.finishTasks();
        assertEquals(token, activity.getGcmToken());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutPlayServicesNothingIsSentAndUserIsTold() throws Exception {
        // No gms package is installed here, so the check returns the user-recoverable status, and
        // both an error dialog and the toast are expected.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Host.finishTasks();
        assertNull(activity.getGcmToken());
        assertFalse(activity.isGcmSent());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Can't register device for Push Notifications. You are missing Google Play Services!",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyOtherThanOneLeavesGcmSentUnset() throws Exception {
        Host.installPlayServices();
        // A stored empty token reaches the server as no id at all.
        app.getSharedPreferences(MainActivity.class.getName(), 0).edit()
                .putString("gcm_token", "").putInt("app_version", 1).commit();
        // PushServer answers status_code 0 when the id is empty.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Host.finishTasks();
        // Any reply other than status_code 1 must leave the sent flag false.
        assertFalse(activity.isGcmSent());
    }

    @Test
    public void pushMessageNotifiesAndOpensDialogWhoseOkayCancelsIt() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The receiver runs only once the main looper is idled. It must post notification 423 with
        // the title and message extras and start MainActivity.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "News").putExtra("message", "Live at nine"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications).getNotification(423);
        assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Live at nine", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent is built into a real activity, which must show the message in an
        // AlertDialog.
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Live at nine", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the positive button must cancel notification 423.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(423));

        // Without a message extra, neither a notification nor an activity start may follow.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "News"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(423));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
