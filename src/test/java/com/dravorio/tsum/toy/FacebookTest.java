/*
 * Checks the Facebook path of UnityPlayerActivity. App events and purchases reach AppEventsLogger,
 * and a signed-in user's profile is saved to prefs and posted to user/login. A failed, cancelled
 * or userless sign-in shows a toast and leaves no user signed in. AccessToken and GraphRequest are
 * set by the tests, and signOut clears both after each test so that no user carries over.
 */
package com.dravorio.tsum.toy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravorio.tsum.toy.util.PrefsUtil;
import com.dravorio.tsum.toymod.R;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

public class FacebookTest extends GameTestBase {

    @After
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.setTestUser(null);
    }

    @Test
    public void eventsValuesAndPurchaseInUsdGoToTheFacebookLogger() {
        launch();
        UnityPlayerActivity.logEvent("level_up");
        UnityPlayerActivity.logEvent("level_end", "2.5", "{\"stage\":\"forest\"}");
        // A non-numeric value is logged as 0.0 and unparsable params as an empty map, and no
        // exception is thrown.
        UnityPlayerActivity.logEvent("win", "many", "{bad");
        // Purchases are logged with the given amount in USD.
        UnityPlayerActivity.purchaseSuccess("pack_1", "1.99");

        assertEquals(List.of("logEvent name=level_up",
                "logEvent name=level_end value=2.5 params={stage=forest}",
                "logEvent name=win value=0.0 params={}",
                "logPurchase amount=1.99 currency=USD params={}"),
                ShadowLog.getLogsForTag("AppEventsLogger").stream().map(l -> l.msg).collect(Collectors.toList()));
    }

    @Test
    public void loginStoresTheProfileAndPostsItToTheServer() throws Exception {
        serve("user/login", "{\"data\":{\"userId\":\"u1\"}}");
        launch();
        // A current token and a test user let fbLogin fetch the profile without a real sign-in.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "app", "42"));
        GraphRequest.setTestUser(new JSONObject("{\"id\":\"42\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\"}"));

        UnityPlayerActivity.fbLogin();

        waitFor(() -> !requests("user/login").isEmpty());
        settle(200);
        // The picture link is built from the user id with a fixed height and width of 100.
        String pic = "https://graph.facebook.com/42/picture?height=100&width=100";
        assertEquals("42 Ann Lee " + pic, PrefsUtil.getString(activity, "fb_user_id") + " "
                + PrefsUtil.getString(activity, "fb_user_name") + " " + PrefsUtil.getString(activity, "fb_user_profile_pic"));
        assertTrue(PrefsUtil.getBoolean(activity, "got_fb_info", false));
        // The login body is the profile as JSON with authType 1. The recorded body is cloned so
        // that reading it does not drain the original buffer.
        assertEquals(new JSONObject().put("uniqId", "42").put("authType", 1).put("firstName", "Ann")
                .put("lastName", "Lee").put("profileUrl", pic).toString(),
                requests("user/login").get(0).getBody().clone().readUtf8());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedCancelledOrUserlessSignInToastsAndSignsOut() {
        launch();
        // With no token, fbLogin shows the failure toast straight away.
        UnityPlayerActivity.fbLogin();
        assertEquals(activity.getString(R.string.sign_in_failure), ShadowToast.getTextOfLatestToast());

        // A cancelled result with the Facebook login request code goes through onActivityResult
        // and shows the cancel toast.
        activity.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.sign_in_cancel), ShadowToast.getTextOfLatestToast());

        // A token with no test user gives no profile, so a third toast reports failure, the token
        // is cleared and got_fb_info stays unset.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "app", "42"));
        UnityPlayerActivity.fbLogin();
        settle(100);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.sign_in_failure), ShadowToast.getTextOfLatestToast());
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(PrefsUtil.getBoolean(activity, "got_fb_info", false));
    }
}
