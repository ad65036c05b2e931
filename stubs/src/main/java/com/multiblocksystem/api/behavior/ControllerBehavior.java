// Stand-in for MultiBlockSystem: what a multiblock's controller does when its structure forms, breaks
// and ticks.
package com.multiblocksystem.api.behavior;

import com.multiblocksystem.api.network.IMultiBlockNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public interface ControllerBehavior {

    ResourceLocation getDefaultStructureId();

    void onFormed(Level level, BlockPos controllerPos, IMultiBlockNetwork network);

    void onBroken(Level level, BlockPos controllerPos, IMultiBlockNetwork network);

    void tick(Level level, BlockPos controllerPos, IMultiBlockNetwork network);
}
