// Stand-in for the maker's analytics recorder (obfuscated name kept as called): events go to the log.
package m.a.a;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;

public class l_2 {
    private static l_2 instance;
    private final k_2 recorder = new k_2(this);
    private final String appId;
    JSONArray userGroups;

    private l_2(String appId) {
        this.appId = appId;
    }

    public static synchronized l_2 d(Context context, String appId, String tag, Object options) {
        if (instance == null) {
            instance = new l_2(appId);
        }
        return instance;
    }

    public k_2 f() {
        return recorder;
    }

    public void h(boolean verbose) {
    }

    public void g() {
        Log.i("Analytics", "session start app=" + appId);
    }

    public void i(JSONArray userGroups) {
        this.userGroups = userGroups;
    }
}
