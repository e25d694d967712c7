package com.dravorio.tsum.toy.service;

import android.content.Context;

import netlib.base.error.NetError;
import netlib.base.http.client.DefaultConverter;
import netlib.base.http.client.HttpResponse;
import netlib.base.http.client.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.http.BackgroundTask;
import sdk.core.http.BaseRequest;
import sdk.core.http.ServerConfig;
import sdk.core.util.codec.ShiftCodec;

public class ServerTimeRequest extends BaseRequest<Long> {

    public ServerTimeRequest(Context context) {
        super(context, ServerConfig.getServiceUri());
    }

    @Override
    protected HttpResponse buildRequest(String serviceRequestUri, String serverUrl, String... params) {

        RequestBuilder builder = BackgroundTask
                .createBuilder(context, ServerConfig.getServerHost(), ServerConfig.HostType.BASE_IF);

        builder.setConverter(new DefaultConverter());
        builder.setUrl(serverUrl);

        return builder.execute();

    }

    @Override
    protected Long parseTimestamp(HttpResponse response, String serviceRequestUri, String... params) {

        if (response == null)
            return -1L;

        Object timestamp = response.getBody();

        if (timestamp != null) {

            String data = timestamp.toString();

            try {

                JSONObject obj = new JSONObject(ShiftCodec.shift(data, -15));

                return obj.optLong("ts", -1);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return -1L;

    }

    @Override
    protected Long fallbackValue(NetError error, String serviceRequestUri, String... params) {
        return null;
    }

}
