// Stand-in for Forge: the mods the loader loaded.
package net.minecraftforge.fml;

import java.util.Set;

public final class ModList {

    /**
     * Empty until set, where Forge's get returns null.
     */
    private static ModList instance = new ModList(Set.of());

    private final Set<String> modIds;

    public ModList(Set<String> modIds) {
        this.modIds = modIds;
    }

    public static ModList get() {
        return instance;
    }

    public static void set(ModList list) {
        instance = list;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
