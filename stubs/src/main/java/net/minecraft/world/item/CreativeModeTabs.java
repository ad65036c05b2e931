// Stand-in for the game (Minecraft 1.20.1): the game's own creative tabs, registered when first
// used. They keep their obfuscated field names as their ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class CreativeModeTabs {

    public static final ResourceKey<CreativeModeTab> f_256797_ = register("f_256797_");
    public static final ResourceKey<CreativeModeTab> f_257028_ = register("f_257028_");

    private CreativeModeTabs() {}

    private static ResourceKey<CreativeModeTab> register(String name) {
        ResourceLocation id = new ResourceLocation(name);
        ForgeRegistries.CREATIVE_MODE_TABS.register(id, CreativeModeTab.builder().m_257652_());
        return ResourceKey.create(Registries.f_279569_, id);
    }
}
