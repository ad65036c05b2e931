/*
 * Defines the crafting bridge block, which creates a ChaosticCraftingBridgeBlockEntity for each
 * placement and supplies a ticker that forwards every tick to that entity's serverTick. When the
 * block is replaced, it looks up the controller position stored in the bridge entity and calls
 * detachBridge on the controller found there.
 */
package com.melvolix.bridge;

import com.melvolix.multiblock.ChaosticCraftingControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

import org.jetbrains.annotations.Nullable;

/**
 * Crafting bridge block; its block entity is ticked on the server and
 * linked to a crafting controller.
 */
public class ChaosticCraftingBridgeBlock extends Block implements EntityBlock {

    public ChaosticCraftingBridgeBlock() {
        // The last property lambda ignores its state argument and returns 7 for every state.
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60999_()
                .m_60913_(4.0F, 6.0F)
                .m_60953_(s -> 7));
    }

    /**
     * Each placement gets its own entity, which holds the link to a controller.
     */
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ChaosticCraftingBridgeBlockEntity(pos, state);
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // When level.m_5776_() is true, no ticker is returned, so that level never ticks bridges.
        if (level.m_5776_()) return null;
        // The same lambda is returned for any type argument; the instanceof check skips any entity
        // that is not a bridge.
        return (lvl, pos, st, be) -> {
            if (be instanceof ChaosticCraftingBridgeBlockEntity bridge) {
                bridge.serverTick();
            }
        };
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!state.m_60713_(newState.m_60734_())) {
            // Bridge removed — detach it from its controller
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ChaosticCraftingBridgeBlockEntity bridge) {
                // A null position or a position without a controller entity means nothing is
                // detached.
                BlockPos controllerPos = bridge.getControllerPos();
                if (controllerPos != null) {
                    BlockEntity controllerBe = level.m_7702_(controllerPos);
                    if (controllerBe instanceof ChaosticCraftingControllerBlockEntity controller) {
                        controller.detachBridge(bridge);
                    }
                }
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
