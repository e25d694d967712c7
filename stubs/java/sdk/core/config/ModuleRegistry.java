// Stand-in for the SDK's module registry: takes the modules the app registers.
package sdk.core.config;

import sdk.core.module.DefaultModule;

public class ModuleRegistry {
    private static final ModuleRegistry INSTANCE = new ModuleRegistry();

    public static ModuleRegistry getInstance() {
        return INSTANCE;
    }

    public void register(DefaultModule module) {
    }
}
