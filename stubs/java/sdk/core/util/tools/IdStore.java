// Stand-in for the SDK's id store: reads the ids the SDK keeps in SdkPrefs. The maker's report
// encryption is not reproduced: encrypt returns the text as given.
package sdk.core.util.tools;

import android.content.Context;

public class IdStore {
    public static String[] readIds(Context context) {
        SdkPrefs prefs = SdkPrefs.getInstance(context);
        return new String[]{prefs.getString("gaid", ""), prefs.getString("gsession", "")};
    }

    public static boolean isFlagged(Context context) {
        return SdkPrefs.getInstance(context).getBoolean("limit_ad_tracking", false);
    }

    public static String encrypt(String text) {
        return text;
    }
}
