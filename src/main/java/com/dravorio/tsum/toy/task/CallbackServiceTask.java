/*
 * Runs TveConfigLoader off the main thread and brackets the load with the listener's onStart and
 * onComplete. onStart is called on the background thread inside doInBackground. onComplete is
 * called on the main thread after the load. The loaded JSON is not handed to the listener.
 */
package com.dravorio.tsum.toy.task;

import android.content.Context;

import com.dravorio.tsum.toy.service.TveConfigLoader;

import org.json.JSONObject;

import android.os.AsyncTask;

public class CallbackServiceTask extends AsyncTask<Void, Void, JSONObject> {

    private Context context;
    private ServiceCallback listener;

    public CallbackServiceTask(Context context, ServiceCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {

        if (listener != null) {
            listener.onStart();
        }

        TveConfigLoader loader = new TveConfigLoader(context);
        return loader.load();

    }

    @Override
    protected void onPostExecute(JSONObject jsonObj) {
        if (listener != null) {
            listener.onComplete();
        }
    }

    public static interface ServiceCallback {

        void onStart();

        void onComplete();

    }

}
