package com.dravorio.tsum.toy.task;

import android.content.Context;

import com.dravorio.tsum.toy.service.FooConfigLoader;

import netlib.base.json.JsonObject;

import sdk.core.util.tools.AsyncJob;

public class ServiceCallTask extends AsyncJob<Void, Void, JsonObject> {

    private Context context;
    private boolean force;

    public ServiceCallTask(Context context, boolean force) {
        super();
        this.context = context;
        this.force = force;
    }

    @Override
    protected JsonObject runInBackground(Void... voids) {
        FooConfigLoader loader = new FooConfigLoader(context, force);
        return loader.request();
    }

    @Override
    protected void onPostExecute(JsonObject jsonObj) {

    }
}
