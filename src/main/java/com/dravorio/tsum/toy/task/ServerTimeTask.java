/*
 * Loads the server timestamp with ServerTimeRequest on a background thread and delivers it to the
 * listener on the main thread. A null result is reported as -1, the same value ServerTimeRequest
 * uses for failure, so the callback always receives a plain long.
 */
package com.dravorio.tsum.toy.task;

import android.content.Context;

import com.dravorio.tsum.toy.service.ServerTimeRequest;

import android.os.AsyncTask;

public class ServerTimeTask extends AsyncTask<Void, Void, Long> {

    private Context context;
    private ServerTimeCallback listener;

    public ServerTimeTask(Context context, ServerTimeCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Long doInBackground(Void... voids) {

        ServerTimeRequest loader = new ServerTimeRequest(context);
        return loader.load();

    }

    @Override
    protected void onPostExecute(Long timestamp) {

        if (listener != null) {
            listener.onResult(timestamp == null ? -1 : timestamp);
        }

    }

    public interface ServerTimeCallback {
        void onResult(long currentTime);
    }

}
