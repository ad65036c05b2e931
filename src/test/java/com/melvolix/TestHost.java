/*
 * Shared helpers for the test classes. They load the mod, build a controller surrounded by bridges
 * in a level, form it, and join its bridges to an AE2 grid. They also make item keys, counters,
 * stored amounts and processing patterns. formedCore ticks the level once after building, so the
 * core is formed before any bridge joins the grid. Callers then tick the bridge's level themselves
 * to advance work.
 */
package com.melvolix;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.me.Grid;

import com.melvolix.bridge.ChaosticCraftingBridgeBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fml.loading.StandInLoader;
import net.minecraftforge.items.IItemHandler;

/** The host's part for the tests: the mod loaded by the loader, levels, grids and patterns. */
final class TestHost {

    /**
     * Controller position for every core built here; CraftingServiceMixinTest places its lone
     * bridge elsewhere.
     */
    static final BlockPos CORE = new BlockPos(0, 64, 0);
    static final AEItemKey PLANKS = AEItemKey.of(Items.OAK_PLANKS);
    static final AEItemKey STICKS = AEItemKey.of(Items.STICK);
    static final AEItemKey IRON = AEItemKey.of(Items.IRON_INGOT);

    private TestHost() {}

    /**
     * Mod ids to exclude are passed on to the loader, and loading always uses the client side.
     */
    static void load(String... excludedMods) throws Exception {
        StandInLoader.load(Dist.CLIENT, excludedMods);
    }

    /** Places 26 bridges round a controller at core; the bridges in placing order. */
    static List<ChaosticCraftingBridgeBlockEntity> buildCore(Level level, BlockPos core) {
        List<ChaosticCraftingBridgeBlockEntity> bridges = new ArrayList<>();
        // Visits every position between the two offset corners. The controller goes in at core and
        // every other position gets a bridge, so list order follows this iteration.
        for (BlockPos pos : BlockPos.m_121940_(core.m_7918_(-1, -1, -1), core.m_7918_(1, 1, 1))) {
            if (pos.equals(core)) {
                level.setBlock(pos, MelvoLix.CRAFTING_CONTROLLER.get().m_49966_());
            } else {
                bridges.add(placeBridge(level, pos));
            }
        }
        return bridges;
    }

    static ChaosticCraftingBridgeBlockEntity placeBridge(Level level, BlockPos pos) {
        level.setBlock(pos, MelvoLix.CRAFTING_BRIDGE.get().m_49966_());
        return (ChaosticCraftingBridgeBlockEntity) level.m_7702_(pos);
    }

    /** A formed core in a new server level, its bridges joined to a grid. */
    static List<ChaosticCraftingBridgeBlockEntity> formedCore(Grid grid) {
        // A new level per call, so cores built by different tests never share a level.
        Level level = new Level(false);
        List<ChaosticCraftingBridgeBlockEntity> bridges = buildCore(level, CORE);
        // The tick forms the core, and grid nodes are added only after it.
        level.tick();
        bridges.forEach(bridge -> grid.addNode(bridge.getMainNode().getNode()));
        return bridges;
    }

    static IItemHandler slots(ChaosticCraftingBridgeBlockEntity bridge) {
        // Throws if the bridge exposes no item handler capability.
        return bridge.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElseThrow();
    }

    static void stock(Grid grid, AEKey key, long amount) {
        grid.getStorageService().getInventory().insert(key, amount, Actionable.MODULATE, IActionSource.empty());
    }

    static long stored(Grid grid, AEKey key) {
        return grid.getStorageService().getInventory().getAvailableStacks().get(key);
    }

    /**
     * Encodes a processing pattern item with exactly one input stack and one output stack.
     */
    static ItemStack encoded(AEKey in, long inAmount, AEKey out, long outAmount) {
        return PatternDetailsHelper.encodeProcessingPattern(new GenericStack[] { new GenericStack(in, inAmount) },
                new GenericStack[] { new GenericStack(out, outAmount) });
    }

    static IPatternDetails pattern(AEKey in, long inAmount, AEKey out, long outAmount) {
        // Decodes with a null level, giving tests IPatternDetails without going through a bridge
        // slot.
        return PatternDetailsHelper.decodePattern(encoded(in, inAmount, out, outAmount), null);
    }

    static KeyCounter counter(AEKey key, long amount) {
        // A fresh KeyCounter holding only the given key and amount.
        KeyCounter counter = new KeyCounter();
        counter.add(key, amount);
        return counter;
    }
}
