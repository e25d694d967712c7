/*
 * Builds a Retrofit client for the game server's login call. Each response body passes through a
 * ShiftCodec shift of -15 before Gson parses it into a UserSimpleResult. Every getService call
 * builds a new OkHttpClient and Retrofit from the base URL that is current at that moment.
 */
package com.dravorio.tsum.toy.api;

import com.dravorio.tsum.toy.api.model.UserSimpleResult;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import sdk.core.loader.ServerConfig;
import sdk.core.util.codec.ShiftCodec;

/**
 * The game server's user API.
 */
public class ApiClient {

    public interface ApiService {
        @POST("user/login")
        Call<UserSimpleResult> login(@Body okhttp3.RequestBody body);
    }

    public static ApiService getService() {
        // The server shifts its answers by +15, as it does for the loaders.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                ResponseBody body = response.body();
                if (body == null) {
                    return response;
                }
                // body.string() reads the whole body and closes it, so the shifted text must go
                // into a new ResponseBody that keeps the original content type.
                String text = ShiftCodec.shift(body.string(), -15);
                return response.newBuilder().body(ResponseBody.create(body.contentType(), text)).build();
            }
        }).build();
        // Retrofit requires a base URL that ends in a slash, and "user/login" is resolved relative
        // to it.
        return new Retrofit.Builder()
                .baseUrl(ServerConfig.getBaseUrl() + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
