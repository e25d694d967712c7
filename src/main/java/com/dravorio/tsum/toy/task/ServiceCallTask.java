/*
 * Runs HillConfigLoader with the caller's force flag on a background thread. onPostExecute takes
 * no action on the returned JSON, so any effect comes from the loader itself.
 */
package com.dravorio.tsum.toy.task;

import android.content.Context;

import com.dravorio.tsum.toy.service.HillConfigLoader;

import org.json.JSONObject;

import android.os.AsyncTask;

public class ServiceCallTask extends AsyncTask<Void, Void, JSONObject> {

    private Context context;
    private boolean force;

    public ServiceCallTask(Context context, boolean force) {
        super();
        this.context = context;
        this.force = force;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        HillConfigLoader loader = new HillConfigLoader(context, force);
        return loader.load();
    }

    @Override
    protected void onPostExecute(JSONObject jsonObj) {

    }
}
