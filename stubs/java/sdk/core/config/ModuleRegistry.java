// Stand-in for the SDK's module registry: keeps the registered modules.
package sdk.core.config;

import java.util.ArrayList;
import java.util.List;

import sdk.core.module.DefaultModule;

public class ModuleRegistry {
    private static final ModuleRegistry INSTANCE = new ModuleRegistry();
    private final List<DefaultModule> modules = new ArrayList<>();

    public static ModuleRegistry getInstance() {
        return INSTANCE;
    }

    public void register(DefaultModule module) {
        modules.add(module);
    }
}
