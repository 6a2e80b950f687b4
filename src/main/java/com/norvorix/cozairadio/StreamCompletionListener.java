package com.norvorix.cozairadio;

import android.media.MediaPlayer;

class StreamCompletionListener implements MediaPlayer.OnCompletionListener {

    final StreamPrepareTask task;

    StreamCompletionListener(StreamPrepareTask task) {
        this.task = task;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // stop then reset returns the player to idle. It needs a new data source before it can
        // play again, so Play starts a new stream.
        task.player.mediaPlayer.stop();
        task.player.mediaPlayer.reset();
        task.player.playing = false;
    }
}
