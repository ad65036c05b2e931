// Stand-in for AE2: the grid node a block entity holds; active while it is in a grid.
package appeng.api.networking;

import net.minecraft.world.level.ItemLike;

public interface IManagedGridNode {

    IManagedGridNode setVisualRepresentation(ItemLike item);

    IManagedGridNode setInWorldNode(boolean inWorld);

    <T extends IGridNodeService> IManagedGridNode addService(Class<T> type, T service);

    boolean isActive();

    IGrid getGrid();

    IGridNode getNode();
}
