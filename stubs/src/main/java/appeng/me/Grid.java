// Stand-in for AE2: a grid the host joins nodes to. Its crafting service hears of each node
// that joins or leaves.
package appeng.me;

import java.util.LinkedHashSet;
import java.util.Set;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.me.service.CraftingService;
import appeng.me.service.StorageService;

public final class Grid implements IGrid {

    private final Set<IGridNode> nodes = new LinkedHashSet<>();
    private final StorageService storageService = new StorageService();
    private final CraftingService craftingService = new CraftingService(this);

    public void addNode(IGridNode node) {
        if (nodes.add(node)) {
            ((GridNode<?>) node).setGrid(this);
            // Only the crafting service is told, with null saved data; AE2 tells every service and
            // passes saved data.
            craftingService.addNode(node, null);
        }
    }

    public void removeNode(IGridNode node) {
        if (nodes.remove(node)) {
            ((GridNode<?>) node).setGrid(null);
            craftingService.removeNode(node);
        }
    }

    @Override
    public Iterable<IGridNode> getNodes() {
        return nodes;
    }

    @Override
    public StorageService getStorageService() {
        return storageService;
    }

    @Override
    public CraftingService getCraftingService() {
        return craftingService;
    }
}
