// Stand-in for the SDK's user info store: SharedPreferences "user_info", keyed by type.
package lib.core.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoStore {
    private final SharedPreferences prefs;

    private UserInfoStore(Context context) {
        prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static UserInfoStore getInstance(Context context) {
        return new UserInfoStore(context);
    }

    public void saveUserInfo(String type, String info) {
        prefs.edit().putString(type, info).apply();
    }
}
