/*
 * Handles the Facebook side of sign-in for the Unity activity. fetchUserProfile asks the Graph API
 * for the current user's profile and stores the id, name and picture URL in preferences. It then
 * tells the caller the info is ready and posts a login request to the app's own API. A missing
 * token, or a failure to read the profile, falls back to handleLoginResult, which logs out of
 * Facebook and shows a toast. loadFriends starts two asynchronous friend-list requests. All
 * network work is asynchronous, so these methods return before any result is known.
 */
package com.dravorio.tsum.toy.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.dravorio.tsum.toy.UnityPlayerActivity;
import com.dravorio.tsum.toy.api.ApiClient;
import com.dravorio.tsum.toy.api.model.UserSimpleResult;
import com.dravorio.tsum.toymod.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FacebookLoginHelper {

    /**
     * Copies the button's default audience and login behaviour onto the LoginManager singleton,
     * then logs out, so no Facebook session remains. The toast depends on cancelled; both calls in
     * this class pass false, so they show the failure text.
     */
    public static void handleLoginResult(Context context, LoginButton loginButton,
                                         boolean cancelled) {

        if (loginButton != null) {

            LoginManager loginManager = LoginManager
                    .getInstance();

            loginManager.setDefaultAudience(loginButton.getDefaultAudience());

            loginManager.setLoginBehavior(loginButton.getLoginBehavior());

            loginManager.logOut();

        }

        // A null context skips only the toast; the logout above still runs when a button is given.
        if (context != null) {

            if (cancelled) {
                String toast = context.getString(R.string.sign_in_cancel);
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            } else {
                String toast = context.getString(R.string.sign_in_failure);
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            }

        }

    }

    public static void fetchUserProfile(Context context, AccessToken accessToken,
                                        LoginButton loginButton,
                                        UnityPlayerActivity.FbInfoCallback fbCallback) {

        // A null token goes straight to the failure handling in the else branch without any
        // network request.
        if (accessToken != null) {

            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {

                            try {

                                // If object is null or lacks "id", the exception is caught and
                                // control falls through to the failure handling after the try.
                                String uniqId = object.getString("id");

                                // An empty id also skips to the failure handling below.
                                if (!TextUtils.isEmpty(uniqId)) {

                                    String name = object.getString("name");
                                    // The stored picture URL is built from the id at 100 by 100,
                                    // not taken from the "picture" field that was requested.
                                    String icoUrl = ImageRequest.getProfilePictureUri(uniqId,
                                            100, 100).toString();

                                    // All four preference values are written before onFbInfoReady
                                    // runs, so the callback can read them through PrefsUtil.
                                    PrefsUtil.putString(context, "fb_user_id", uniqId);
                                    PrefsUtil.putString(context, "fb_user_name", name);
                                    PrefsUtil.putString(context, "fb_user_profile_pic", icoUrl);
                                    PrefsUtil.putBoolean(context, "got_fb_info", true);

                                    JSONObject userJson = new JSONObject();

                                    // onFbInfoReady fires before the server login is attempted. It
                                    // reports only that the Facebook data is stored, and
                                    // onFbInfoError can still follow if the login request fails.
                                    if (fbCallback != null) {
                                        fbCallback.onFbInfoReady();
                                    }

                                    // If first_name or last_name is missing, the JSONException is
                                    // caught and the body keeps only the fields put so far. For
                                    // example, a missing last_name leaves uniqId, authType and
                                    // firstName, and the request is still sent.
                                    try {

                                        userJson.put("uniqId", uniqId);
                                        userJson.put("authType", 1);
                                        userJson.put("firstName", object.getString("first_name"));
                                        userJson.put("lastName", object.getString("last_name"));
                                        userJson.put("profileUrl", icoUrl);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The JSON text is sent as a text/plain request body.
                                    RequestBody body = RequestBody.create(
                                            MediaType.parse("text/plain"),
                                            userJson.toString()
                                    );

                                    ApiClient.getService()
                                            .login(body)
                                            .enqueue(new Callback<UserSimpleResult>() {
                                                @Override
                                                public void onFailure(Call<UserSimpleResult> call, Throwable t) {
                                                    if (fbCallback != null) {
                                                        fbCallback.onFbInfoError();
                                                    }
                                                }

                                                @Override
                                                public void onResponse(Call<UserSimpleResult> call,
                                                                       Response<UserSimpleResult> response) {

                                                    UserSimpleResult userSimpleRlt =
                                                            response.body();

                                                    // An unsuccessful HTTP status, an empty body or
                                                    // missing data returns without calling the callback,
                                                    // so only a transport failure reaches onFbInfoError.
                                                    if (userSimpleRlt == null || !response.isSuccessful()
                                                            || userSimpleRlt.getData() == null) {
                                                        return;
                                                    }

                                                    userSimpleRlt.getData().getUserId();
                                                }
                                            });

                                    // This return skips the failure handling below. Reaching past
                                    // the if means the id was empty or an exception was thrown.
                                    return;

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Exceptions thrown after the preferences were written, for example
                            // from the callback or the API call setup, also land here, so the
                            // stored values can remain after a failure toast.
                            handleLoginResult(context, loginButton, false);
                        }

                    });

            Bundle parameters = new Bundle();
            // These fields must include first_name and last_name for the login body built above.
            parameters.putString("fields", "id,first_name," +
                    "last_name,name,picture");

            request.setParameters(parameters);
            request.executeAsync();

        } else {
            handleLoginResult(context, loginButton, false);
        }

    }

    public static void loadFriends(Context context, AccessToken accessToken) {

        // Both requests take their token from AccessToken.getCurrentAccessToken().
        GraphRequest pagingRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                    }
                }
        );

        pagingRequest.executeAsync();

        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray objects, GraphResponse response) {
                    }
                }
        );

        Bundle parameters = new Bundle();
        // The friends request asks for up to 5000 entries with id, name and picture in one page.
        parameters.putString("limit", "5000");
        parameters.putString("fields", "id,name,picture");
        request.setParameters(parameters);
        request.executeAsync();

    }

}
