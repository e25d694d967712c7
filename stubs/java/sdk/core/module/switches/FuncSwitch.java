// Stand-in for the SDK's server-driven feature switches, read from SdkPrefs ("func_switch_" + name).
package sdk.core.module.switches;

import android.content.Context;

import sdk.core.util.tools.SdkPrefs;

public class FuncSwitch {
    public static int getState(Context context, String name) {
        return (int) SdkPrefs.getInstance(context).getLong("func_switch_" + name, 0L);
    }
}
