package com.dravorio.tsum.toy.task;

import android.content.Context;

import com.dravorio.tsum.toy.service.ServerTimeRequest;

import sdk.core.util.tools.AsyncJob;

public class ServerTimeTask extends AsyncJob<Void, Void, Long> {

    private Context context;
    private ServerTimeCallback listener;

    public ServerTimeTask(Context context, ServerTimeCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Long runInBackground(Void... voids) {

        ServerTimeRequest loader = new ServerTimeRequest(context);
        return loader.request();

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
