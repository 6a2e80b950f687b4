/*
 * Registers the device for push messages in the background. It obtains a GCM registration id when
 * none was passed in and saves it through MainActivity. It then reports the id to the push server
 * with an HTTP GET and parses the JSON reply. Back on the main thread, a successful reply marks
 * the token as sent, so later onCreate calls stop retrying.
 */
package com.norvorix.cozairadio;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterGcmTask extends AsyncTask<Void, Void, Boolean> {

    final String token;
    final MainActivity activity;

    RegisterGcmTask(MainActivity activity, String token) {
        this.activity = activity;
        this.token = token;
    }

    protected Boolean registerWithServer(Void... params) {
        String registrationId = token;

        // A token passed in is reused. A failed GCM registration leaves registrationId null, and
        // the check below then ends the task with false.
        if (token == null) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
            try {
                registrationId = gcm.register("YOUR_GCM_SENDER_ID");
                activity.storeGcmToken(registrationId);
                Log.i("MainActivity", "Registration_id saved");
            } catch (IOException e) {
                Log.i("MainActivity", "Error: " + e);
            }
        }

        // Nothing is sent when no id exists or the server has already confirmed one.
        if (registrationId == null || activity.isGcmSent()) {
            Log.i("MainActivity", "Odd");
            return false;
        }

        try {
            // The server's base address is the cozairadio.push.server setting.
            String server = System.getProperty("cozairadio.push.server", "http://203.0.113.10:1337");
            URL url = new URL(server + "/gcm/add?id=" + registrationId);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            // The whole reply is read into memory before it is parsed.
            InputStream is = new BufferedInputStream(conn.getInputStream());
            StringBuilder stringBuilder = new StringBuilder();
            int c;
            while ((c = is.read()) != -1) {
                stringBuilder.append((char)c);
            }
            is.close();
            conn.disconnect();
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            // Success requires a reply such as {status_code: 1}. Any other code, a network error
            // or unparsable JSON yields false.
            return jsonObject.getInt("status_code") == 1;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("MainActivity", "Returning true");
        return false;
    }

    protected void onRegistrationResult(Boolean success) {
        // The token is checked again so the sent flag is set only while a token valid for this
        // version is stored.
        if (success && activity.getGcmToken() != null) {
            Toast.makeText(activity, "Device registered for receiving push notifications!", Toast.LENGTH_LONG).show();
            activity.setGcmSent();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return registerWithServer(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onRegistrationResult(success);
    }
}
