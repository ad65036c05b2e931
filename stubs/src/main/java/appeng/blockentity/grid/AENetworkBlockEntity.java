// Stand-in for AE2: a block entity that holds a grid node. It makes the node through
// createMainNode, loads through loadTag, and its node leaves the grid when it is removed.
package appeng.blockentity.grid;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IManagedGridNode;
import appeng.me.GridNode;
import appeng.me.helpers.BlockEntityNodeListener;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class AENetworkBlockEntity extends BlockEntity {

    private final IManagedGridNode mainNode;

    public AENetworkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.mainNode = createMainNode();
    }

    protected IManagedGridNode createMainNode() {
        return GridHelper.createManagedNode(this, new BlockEntityNodeListener());
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        loadTag(tag);
    }

    public void loadTag(CompoundTag tag) {
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        ((GridNode<?>) mainNode).destroy();
    }
}
