// Stand-in for Forge: the registries the loader fills, in the order it fills them.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ForgeRegistries {

    public static final ForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(key("block"));
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>(key("item"));
    public static final ForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new ForgeRegistry<>(key("block_entity_type"));
    public static final ForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = new ForgeRegistry<>(Registries.f_279569_);

    /**
     * Forge's ForgeRegistries has no such list.
     */
    public static final List<ForgeRegistry<?>> ALL = List.of(BLOCKS, ITEMS, BLOCK_ENTITY_TYPES, CREATIVE_MODE_TABS);

    private ForgeRegistries() {}

    private static <V> ResourceKey<Registry<V>> key(String name) {
        return ResourceKey.createRegistryKey(new ResourceLocation(name));
    }
}
