// Stand-in for AE2: marks the owning block entity changed when its node joins or leaves a grid.
package appeng.me.helpers;

import appeng.api.networking.IGridNodeListener;

import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityNodeListener implements IGridNodeListener<BlockEntity> {

    @Override
    public void onGridChanged(BlockEntity owner) {
        owner.m_6596_();
    }
}
