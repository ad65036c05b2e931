// Stand-in for the game (Minecraft 1.20.1): a namespaced id such as "melvolix:crafting_bridge".
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {

    /** "namespace:path", or "path" in the minecraft namespace. */
    public ResourceLocation(String id) {
        this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft",
                id.substring(id.indexOf(':') + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
