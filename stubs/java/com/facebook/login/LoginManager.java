// Stand-in for the Facebook SDK's LoginManager: takes the login settings; logging out clears the current token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
