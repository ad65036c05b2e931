// Stand-in for AE2: a node of a grid.
package appeng.api.networking;

public interface IGridNode {

    Object getOwner();

    /** The service of that type the node offers, or null. */
    <T extends IGridNodeService> T getService(Class<T> type);
}
