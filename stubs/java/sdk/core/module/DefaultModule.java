// Stand-in for the SDK's default module: a context and a module id.
package sdk.core.module;

import android.content.Context;

public class DefaultModule {
    private final Context context;
    private final int id;

    public DefaultModule(Context context, int id) {
        this.context = context;
        this.id = id;
    }
}
