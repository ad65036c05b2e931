// Stand-in for the game (Minecraft 1.20.1): the game's own items, registered when first used.
// The two named by their obfuscated field names keep those names as their ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {

    public static final Item f_41852_ = register("air");
    public static final Item f_42127_ = register("f_42127_");
    public static final Item OAK_PLANKS = register("oak_planks");
    public static final Item STICK = register("stick");
    public static final Item IRON_INGOT = register("iron_ingot");

    private Items() {}

    private static Item register(String name) {
        Item item = new Item(new Item.Properties());
        ForgeRegistries.ITEMS.register(new ResourceLocation(name), item);
        return item;
    }
}
