/*
 * Shows a flip-style clock, play and stop buttons and a volume bar, and drives the RadioPlayer
 * service. It calls the instance bound through MainServiceConnection when there is one, and
 * otherwise sends intents with startService. The clock is refreshed on resume and on the
 * per-minute time tick while the activity is started. On creation it starts push registration if
 * no token is valid for the installed version or the server has not confirmed it. Token, version
 * and sent flag share one private preferences file. It also shows a dialog when launched from a
 * push message.
 */
package com.norvorix.cozairadio;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.norvorix.cozairadio.flipview.Flipmeter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    // Clock
    private TextView periodText;
    private Flipmeter hourMeter;
    private Flipmeter minuteMeter;

    private final SimpleDateFormat hourFormat = new SimpleDateFormat("hh", Locale.ENGLISH);
    private final SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.ENGLISH);

    // Button controls
    private CircleButton playButton;
    private CircleButton stopButton;

    // Volume controls
    private SeekBar volumeBar;
    /**
     * Package-visible because VolumeChangeListener writes the music volume through it; it is set
     * in setupVolumeControl.
     */
    AudioManager audioManager;

    private BroadcastReceiver clockReceiver;

    /**
     * Set and cleared by MainServiceConnection; null until the first bind completes and after the
     * connection is lost.
     */
    RadioPlayer radioPlayer = null;
    private ServiceConnection serviceConnection = new MainServiceConnection(this);

    /**
     * Must run after volumeBar is looked up in onCreate. The bar spans 0 to the stream's maximum
     * step, so its position is a volume step. Progress is set before the listener is attached, so
     * this first value writes nothing back.
     */
    private void setupVolumeControl() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeBar.setOnSeekBarChangeListener(new VolumeChangeListener(this));
    }

    /**
     * The hh pattern gives the 12-hour hour, so at 14:05 the hour meter gets 2 and the minute
     * meter 5, while Calendar.AM_PM supplies PM.
     */
    final void updateTime() {
        // Update the time
        hourMeter.setValue(Integer.parseInt(hourFormat.format(new Date())), true);
        minuteMeter.setValue(Integer.parseInt(minuteFormat.format(new Date())), true);

        // Update the AM/PM
        if (Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM) {
            periodText.setText("AM");
        } else {
            periodText.setText("PM");
        }
    }

    private void startRadio() {
        Toast.makeText(this, "Radio starting...", Toast.LENGTH_LONG).show();
        Intent i = new Intent(this, RadioPlayer.class);

        // An unbound or destroyed service is started, so it outlives unbinding, and bound. Its
        // onStartCommand sees no action and posts the control notification before playing. A live
        // bound instance is called directly.
        if (radioPlayer == null || !radioPlayer.running) {
            startService(i);
            bindService(i, serviceConnection, BIND_AUTO_CREATE);
        } else {
            radioPlayer.startPlayback();
        }
    }

    private void stopRadio() {
        // Without a bound instance the STOP request goes through onStartCommand, which also
        // creates the service if it is not running. The bind lets later taps call it directly.
        if (radioPlayer == null) {
            Intent i = new Intent(this, RadioPlayer.class);
            i.setAction("STOP");
            startService(i);
            bindService(i, serviceConnection, BIND_AUTO_CREATE);
        } else {
            radioPlayer.stopPlayback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        hourMeter = (Flipmeter) findViewById(R.id.hour);
        minuteMeter = (Flipmeter) findViewById(R.id.minute);
        periodText = (TextView) findViewById(R.id.period);
        volumeBar = (SeekBar) findViewById(R.id.seek_bar);

        playButton = (CircleButton) findViewById(R.id.play);
        stopButton = (CircleButton) findViewById(R.id.stop);

        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.ic_launcher);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setTitle(" Internet Radio");
        }

        setupVolumeControl();

        // getGcmToken returns null when no token is stored or it was stored under another
        // versionCode, which forces a new GCM registration. A valid but unconfirmed token is only
        // resent to the server.
        String id = getGcmToken();
        if (id == null || !isGcmSent()) {
            registerDevice(id);
        }

        // Check if the activity was opened from a notification
        Intent i = getIntent();
        // GcmBroadcastReceiver and its notification launch this activity with both extras; the
        // Okay button cancels that notification.
        if (i.hasExtra("title") && i.hasExtra("message")) {
            String title = i.getStringExtra("title");
            String message = i.getStringExtra("message");

            new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                    .setPositiveButton("Okay", new CancelNotificationListener(this)).create().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ticks are missed while the activity is stopped, so the clock is corrected on return
        // without waiting for the next tick.
        updateTime();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Register the clock receiver class
        clockReceiver = new ClockReceiver(this);

        // TIME_TICK is broadcast once a minute and only to receivers registered in code, so
        // registration follows onStart and onStop.
        IntentFilter filter = new IntentFilter("android.intent.action.TIME_TICK");
        registerReceiver(clockReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A new receiver is made in every onStart, so each unregister pairs with the registration
        // from the same start.
        if (clockReceiver != null) unregisterReceiver(clockReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the binding made by startRadio or stopRadio, so a closed service can stop.
        if (radioPlayer != null) unbindService(serviceConnection);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                startRadio();
                break;
            case R.id.stop:
                stopRadio();
                break;
        }
    }

    // Methods for GCM

    private boolean checkPlayServices() {
        // Only SUCCESS returns true. A recoverable problem shows Play Services' own resolution
        // dialog, and anything else shows a toast.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.showErrorDialogFragment(status, this, 234234);
            } else {
                Toast.makeText(this, "Your device doesn't support receiving push notifications! " +
                        "You won't get instant notifications!", Toast.LENGTH_LONG).show();
            }
            return false;
        }

        return true;
    }

    private void registerDevice(String token) {
        if (checkPlayServices()) {
            new RegisterGcmTask(this, token).execute();
        } else {
            Toast.makeText(this, "Can't register device for Push Notifications. " +
                    "You are missing Google Play Services!", Toast.LENGTH_LONG).show();
        }
    }

    private int getAppVersion() {
        try {
            // versionCode ties a saved token to the build that obtained it. The app's own package
            // name always resolves, so the checked exception is rethrown unchecked.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Couldn't get Package Name" + e);
        }
    }

    public void storeGcmToken(String token) {
        // All four GCM preference methods share this file, named after the class.
        SharedPreferences prefs = getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        int appVersion = getAppVersion();
        editor.putString("gcm_token", token);
        editor.putInt("app_version", appVersion);
        // commit writes synchronously; this method is also called from RegisterGcmTask's
        // background thread.
        editor.commit();
    }

    public String getGcmToken() {
        SharedPreferences prefs = getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE);
        String token = prefs.getString("gcm_token", null);
        if (token == null) {
            return null;
        }

        // A token saved without a version reads as Integer.MIN_VALUE and so never equals the
        // installed versionCode, which Android requires to be positive.
        int appVersion = prefs.getInt("app_version", Integer.MIN_VALUE);
        if (appVersion != getAppVersion()) {
            return null;
        }
        return token;
    }

    public void setGcmSent() {
        SharedPreferences prefs = getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Set by RegisterGcmTask only after the server reports success.
        editor.putBoolean("gcm_sent", true);
        editor.commit();
    }

    public boolean isGcmSent() {
        SharedPreferences prefs = getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE);
        return prefs.getBoolean("gcm_sent", false);
    }
}
