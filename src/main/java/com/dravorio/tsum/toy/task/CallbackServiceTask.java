package com.dravorio.tsum.toy.task;

import android.content.Context;

import com.dravorio.tsum.toy.service.TveConfigLoader;

import netlib.base.json.JsonObject;

import sdk.core.util.tools.AsyncJob;

public class CallbackServiceTask extends AsyncJob<Void, Void, JsonObject> {

    private Context context;
    private ServiceCallback listener;

    public CallbackServiceTask(Context context, ServiceCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected JsonObject runInBackground(Void... voids) {

        if (listener != null) {
            listener.onStart();
        }

        TveConfigLoader loader = new TveConfigLoader(context);
        return loader.request();

    }

    @Override
    protected void onPostExecute(JsonObject jsonObj) {
        if (listener != null) {
            listener.onComplete();
        }
    }

    public static interface ServiceCallback {

        void onStart();

        void onComplete();

    }

}
