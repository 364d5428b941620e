/*
 * Background task that sends usage statistics through APIManager at most once every 24 hours,
 * after refreshing AdState. On a successful send it records the send time and raises the send
 * count from zero.
 */
package com.bravebex.boothcore.activities;

import android.os.AsyncTask;

import com.bravebex.boothcore.utils.APIManager;
import com.bravebex.boothcore.utils.AdState;
import com.bravebex.boothcore.utils.AppPrefs;

import java.net.HttpURLConnection;

final class UploadStatsTask extends AsyncTask {

    final HomeActivity activity;

    UploadStatsTask(HomeActivity a) {
		this.activity = a;
	}

    protected final Object doInBackground(Object... arg) {
        // Send at most once a day
        if (System.currentTimeMillis() - AppPrefs.getInstance(activity.getApplicationContext()).getLastStatsSendTime() > 86400000L) {
            AdState.update(this.activity);

            if (APIManager.getInstance(this.activity.getApplicationContext()).sendData() == HttpURLConnection.HTTP_OK) {
                return "data_sent_ok";
            } else {
                return "data_sent_error";
            }
        } else {
            return "no_data_to_send";
        }
    }

    @Override
    protected void onPostExecute(Object arg) {
        // The send time is stored only after an HTTP 200 response, so an error lets the next run
        // try again.
        if (((String) arg).equals("data_sent_ok")) {
            AppPrefs.getInstance(activity.getApplicationContext())
                    .setLastStatsSendTime(System.currentTimeMillis());
            // The count is raised only from 0, so it goes from 0 to 1 once and is not raised again
            // here.
            if (AppPrefs.getInstance(activity.getApplicationContext()).getSendCount() == 0) {
                AppPrefs.getInstance(activity.getApplicationContext()).incrementSendCount();
            }
        }
    }
}
