// Stand-in for MultiBlockSystem: the block entity of a multiblock's controller. Each server tick it
// checks the structure of the behaviour registered for its block; on the change to formed it
// calls onFormed, on the change back onBroken, and while formed the behaviour's tick. The stand-in
// builds no network of its own for a structure, so behaviours are handed none.
package com.multiblocksystem;

import com.multiblocksystem.api.behavior.ControllerBehavior;
import com.multiblocksystem.api.registration.MultiBlockRegistry;
import com.multiblocksystem.api.registration.StructureDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class AbstractMultiBlockController extends BlockEntity {

    private boolean formed;

    protected AbstractMultiBlockController(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isFormed() {
        return formed;
    }

    public void tick() {
        if (f_58857_ == null || f_58857_.m_5776_()) {
            return;
        }
        ControllerBehavior behavior = MultiBlockRegistry.getController(
                ForgeRegistries.BLOCKS.getKey(getBlockState().m_60734_()));
        if (behavior == null) {
            return;
        }
        StructureDefinition structure = MultiBlockRegistry.getStructure(behavior.getDefaultStructureId());
        boolean matches = structure != null && structure.matches(f_58857_, f_58858_);
        if (matches != formed) {
            formed = matches;
            if (formed) {
                behavior.onFormed(f_58857_, f_58858_, null);
            } else {
                behavior.onBroken(f_58857_, f_58858_, null);
            }
        }
        if (formed) {
            behavior.tick(f_58857_, f_58858_, null);
        }
    }
}
