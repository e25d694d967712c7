// Stand-in for the Facebook SDK's AccessToken: no sign-in service here, so a token exists only if a test sets one.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    public AccessToken(String token, String applicationId, String userId) {
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
