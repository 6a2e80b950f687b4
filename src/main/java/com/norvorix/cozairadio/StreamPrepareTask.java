/*
 * Prepares the service's current MediaPlayer against a stream URL on a background thread, then
 * starts it on the main thread. The String result is null on success. It is non-null only when
 * opening the stream throws IOException, which makes onStreamPrepared clear playing and report the
 * failure.
 */
package com.norvorix.cozairadio;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

class StreamPrepareTask extends AsyncTask<String, Void, String> {

    final RadioPlayer player;

    StreamPrepareTask(RadioPlayer player) {
        this.player = player;
    }

    protected String prepareStream(String... streamPath) {
        try {
            MediaPlayer mp = player.mediaPlayer;
            mp.setDataSource(streamPath[0]);
            mp.setOnCompletionListener(new StreamCompletionListener(this));
            mp.setOnPreparedListener(player);
            mp.prepare();
        } catch (IllegalArgumentException | SecurityException e1) {
        } catch (IOException e1) {
            return "IOException";
        }
        return null;
    }

    protected void onStreamPrepared(String result) {
        // A non-null result means the stream could not be reached. Play may then try again.
        if (result != null) {
            player.playing = false;
            Toast.makeText(player, "You need an active Internet connection to listen to Lumen Internet Radio", Toast.LENGTH_LONG).show();
            return;
        }
        player.mediaPlayer.start();
    }

    @Override
    protected String doInBackground(String... params) {
        return prepareStream(params);
    }

    /**
     * AsyncTask skips onPostExecute after cancel, which is how stopPlayback keeps a buffering
     * stream from starting.
     */
    @Override
    protected void onPostExecute(String result) {
        onStreamPrepared(result);
    }
}
