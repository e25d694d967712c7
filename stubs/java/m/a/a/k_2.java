// Stand-in for the maker's analytics event recorder (obfuscated name kept as called): one log line per event.
package m.a.a;

import android.util.Log;

public class k_2 {
    private final l_2 owner;

    k_2(l_2 owner) {
        this.owner = owner;
    }

    public void d(String key, String value, String label, boolean realtime) {
        Log.i("Analytics", "event key=" + key + " value=" + value + " label=" + label
                + " realtime=" + realtime + " groups=" + owner.userGroups);
    }

    public void c(String value) {
        Log.i("Analytics", "basic " + value + " groups=" + owner.userGroups);
    }

    public void e(String value) {
        Log.i("Analytics", "view " + value + " groups=" + owner.userGroups);
    }
}
