// Stand-in for AE2: a grid node with its owner, services and grid; it is active while it is
// in a grid. Nothing is drawn, so its look is not kept.
package appeng.me;

import java.util.LinkedHashMap;
import java.util.Map;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeService;
import appeng.api.networking.IManagedGridNode;

import net.minecraft.world.level.ItemLike;

public final class GridNode<T> implements IManagedGridNode, IGridNode {

    private final T owner;
    private final Map<Class<?>, IGridNodeService> services = new LinkedHashMap<>();
    private Grid grid;

    public GridNode(T owner) {
        this.owner = owner;
    }

    @Override
    public IManagedGridNode setVisualRepresentation(ItemLike item) {
        return this;
    }

    @Override
    public IManagedGridNode setInWorldNode(boolean inWorld) {
        return this;
    }

    @Override
    public <S extends IGridNodeService> IManagedGridNode addService(Class<S> type, S service) {
        services.put(type, service);
        return this;
    }

    @Override
    public <S extends IGridNodeService> S getService(Class<S> type) {
        return type.cast(services.get(type));
    }

    @Override
    public boolean isActive() {
        return grid != null;
    }

    @Override
    public Grid getGrid() {
        return grid;
    }

    void setGrid(Grid grid) {
        this.grid = grid;
    }

    @Override
    public IGridNode getNode() {
        return this;
    }

    @Override
    public T getOwner() {
        return owner;
    }

    /** Leaves the grid, as when the block entity is removed. */
    public void destroy() {
        if (grid != null) {
            grid.removeNode(this);
        }
    }
}
