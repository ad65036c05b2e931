// Stand-in for AE2: the grid node listener of a block entity. Nothing tells it here.
package appeng.me.helpers;

import appeng.api.networking.IGridNodeListener;

import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityNodeListener implements IGridNodeListener<BlockEntity> {
}
