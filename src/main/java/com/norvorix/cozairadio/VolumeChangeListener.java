/*
 * Mirrors the seek bar into the music stream volume. The bar's range equals the stream's steps, so
 * position 7 sets step 7, and flag 0 shows no system UI. User drags and code changes both apply.
 */
package com.norvorix.cozairadio;

import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {

    final MainActivity activity;

    VolumeChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
