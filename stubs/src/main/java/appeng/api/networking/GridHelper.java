// Stand-in for AE2: makes the grid nodes that block entities hold.
package appeng.api.networking;

import appeng.me.GridNode;

public final class GridHelper {

    private GridHelper() {}

    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<? super T> listener) {
        return new GridNode<>(owner);
    }
}
