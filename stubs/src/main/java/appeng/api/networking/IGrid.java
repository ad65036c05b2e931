// Stand-in for AE2: a network of grid nodes with its storage and crafting services.
package appeng.api.networking;

import appeng.me.service.CraftingService;
import appeng.me.service.StorageService;

public interface IGrid {

    Iterable<IGridNode> getNodes();

    StorageService getStorageService();

    CraftingService getCraftingService();
}
