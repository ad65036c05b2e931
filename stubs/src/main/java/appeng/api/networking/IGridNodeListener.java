// Stand-in for AE2: told when a node the owner holds joins or leaves a grid.
package appeng.api.networking;

public interface IGridNodeListener<T> {

    void onGridChanged(T owner);
}
