/*
 * Defines the controller block: its block properties, a ChaosticCraftingControllerBlockEntity for
 * each placed block, and a ticker that calls that entity's tick() only when level.m_5776_() is
 * false.
 */
package com.melvolix.multiblock;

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

public class ChaosticCraftingControllerBlock extends Block implements EntityBlock {

    public ChaosticCraftingControllerBlock() {
        super(
            BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283757_)
                .m_60999_()
                .m_60913_(5.0F, 8.0F)
                .m_60953_(state -> 10)
        );
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ChaosticCraftingControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // When m_5776_() is true no ticker is returned, so the controller's tick, and with it any
        // deferred bridge wiring, runs only on the other side.
        if (level.m_5776_()) {
            return null;
        }
        return (lvl, pos, st, be) -> {
            // The instanceof check means the ticker does nothing for an entity of any other type.
            if (be instanceof ChaosticCraftingControllerBlockEntity controller) {
                controller.tick();
            }
        };
    }
}
