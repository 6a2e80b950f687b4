/*
 * Runs the nested Screen test through JUnitCore from main, so the main screen can be opened as a
 * program. Screen starts a PushServer and points the app at it, installs the gms package, builds
 * MainActivity and waits for background work. It then draws the window to target/main-screen.png
 * and prints the title, clock and latest toast. Each failure's trace goes to standard error, and
 * the exit status is 0 only if the run succeeded.
 */
package com.norvorix.cozairadio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import pushserver.PushServer;

/**
 * The README's start: opens the main screen under Robolectric, the app's host here, with the push
 * server stand-in on 127.0.0.1 and Play services on the device, saves a screenshot of it to
 * target/main-screen.png and prints what it shows.
 */
public class StartMainScreen {

    public static void main(String[] args) {
        // Set before runClasses so the Robolectric runner sees it when it starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes draw produce real pixels, which the saved screenshot depends on.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        @Test
        public void open() throws Exception {
            PushServer server = new PushServer();
            System.setProperty("cozairadio.push.server", server.url());
            Host.installPlayServices();
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            Host.finishTasks();

            View screen = activity.getWindow().getDecorView();
            // Sized from the decor view, which setupActivity has already laid out. ARGB_8888 keeps
            // full color and alpha.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                    Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target directory must already exist, because FileOutputStream does not create
            // directories.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            System.out.println("Clock: " + text(activity, R.id.hour) + ":"
                    + text(activity, R.id.minute) + " " + text(activity, R.id.period));
            // The latest toast reports the outcome of push registration, which finishTasks has
            // already let complete.
            System.out.println("Push: " + ShadowToast.getTextOfLatestToast());
            System.out.println("Screenshot: target/main-screen.png");
            server.stop();
        }

        private static CharSequence text(MainActivity activity, int id) {
            return ((TextView) activity.findViewById(id)).getText();
        }
    }
}
