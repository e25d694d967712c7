// Stand-in for the SDK's client info: install source from PackageManager, user id = udid.
package sdk.core.util.device;

import android.content.Context;

import sdk.core.util.tools.DeviceInfo;

public class ClientInfo {
    private final Context context;

    private ClientInfo(Context context) {
        this.context = context;
    }

    public static ClientInfo getInstance(Context context) {
        return new ClientInfo(context);
    }

    public String getSource() {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    public String getUserId() {
        return DeviceInfo.getUdid(context);
    }
}
