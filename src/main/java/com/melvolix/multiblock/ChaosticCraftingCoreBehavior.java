/*
 * Connects the multiblock system's lifecycle callbacks to the controller entity: forming wires
 * bridges, breaking unwires them, and the per-tick hook does nothing. Both callbacks look up the
 * entity at controllerPos and skip it unless it is a ChaosticCraftingControllerBlockEntity. The
 * structure id it reports matches the one MBSCompat registers.
 */
package com.melvolix.multiblock;

import com.melvolix.MelvoLix;
import com.multiblocksystem.api.behavior.ControllerBehavior;
import com.multiblocksystem.api.network.IMultiBlockNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ChaosticCraftingCoreBehavior implements ControllerBehavior {

    private static final ResourceLocation STRUCTURE_ID =
            new ResourceLocation("melvolix", "crafting_core");

    @Override
    public ResourceLocation getDefaultStructureId() {
        return STRUCTURE_ID;
    }

    @Override
    public void onFormed(Level level, BlockPos controllerPos, IMultiBlockNetwork network) {
        MelvoLix.LOGGER.info("[MelvoLix] ControllerBehavior.onFormed at {}", controllerPos);
        BlockEntity be = level.m_7702_(controllerPos);
        if (be instanceof ChaosticCraftingControllerBlockEntity controller) {
            controller.wireBridges();
        }
    }

    @Override
    public void onBroken(Level level, BlockPos controllerPos, IMultiBlockNetwork network) {
        MelvoLix.LOGGER.info("[MelvoLix] ControllerBehavior.onBroken at {}", controllerPos);
        BlockEntity be = level.m_7702_(controllerPos);
        if (be instanceof ChaosticCraftingControllerBlockEntity controller) {
            controller.unwireBridges();
            // A break can be reported while the controller still counts as formed. In that case
            // rewiring is deferred to the controller's next tick instead of being done inside this
            // callback.
            if (controller.isFormed()) {
                // Still formed: rewire on the next tick.
                controller.markNeedsBridgeWiring();
            }
        }
    }

    @Override
    public void tick(Level level, BlockPos controllerPos, IMultiBlockNetwork network) {
    }

}
