package com.dravorio.tsum.toy.ads;

import android.content.Context;

import com.dravorio.tsum.toy.service.DeviceInfoBuilder;
import com.dravorio.tsum.toy.util.ServiceKeys;

import sdk.core.net.BaseRequest;
import sdk.core.net.JsonResponseParser;
import sdk.core.net.RequestFactory;
import sdk.core.net.ServerConfig;
import sdk.core.util.codec.DataUtil;

import m.a.c.b;
import m.a.c.c_2;
import m.a.c.d_2;
import m.a.d.a.i_2;
import m.a.d.a.l_2;

public class AdLogRequest extends BaseRequest<Void> {

    private d_2 payload;
    public static final String LOG_PATH = ServiceKeys.appVersionTag;

    public AdLogRequest(Context context, b body) {
        super(context, "log/foobar");


        try {
            payload = new d_2();
            payload.x("data", body);
        } catch (c_2 e) {
            e.printStackTrace();
        }

    }

    @Override
    protected l_2 buildRequest(String url, String method, String... params) {
        i_2 request = RequestFactory.createRequest(mContext, LOG_PATH, ServerConfig.ServerType.BASE_IF);

        request.p(new JsonResponseParser());
        request.k(DataUtil.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfoBuilder.buildReport(mContext));

        request.l(method);
        request.n("appid", "203");
        request.g("data", payload);

        return request.m();
    }

    @Override
    protected Void onSuccess(l_2 response, String url, String... params) {

        try {
            if (response != null && response.a() != null) {

                d_2 ret = (d_2) response.a();
                if (ret != null) {
                    ret.q("data");
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    @Override
    protected Void onError(m.a.b.a error, String url, String... params) {
        return null;
    }

}
