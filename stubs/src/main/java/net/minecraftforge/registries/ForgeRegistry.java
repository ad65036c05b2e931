// Stand-in for Forge: a registry of ids and the objects they name, looked up both ways.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ForgeRegistry<V> {

    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> ids = new IdentityHashMap<>();

    public ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    public void register(ResourceLocation id, V value) {
        // Forge rejects a repeated id; here the new value replaces the old, which still maps back
        // to the id.
        byId.put(id, value);
        ids.put(value, id);
    }

    public V getValue(ResourceLocation id) {
        return byId.get(id);
    }

    public ResourceLocation getKey(V value) {
        return ids.get(value);
    }

    /** In registration order. */
    public Collection<V> getValues() {
        return byId.values();
    }
}
