// Stand-in for AE2: what the owner of a grid node is told of its node. Nothing tells it here.
package appeng.api.networking;

public interface IGridNodeListener<T> {
}
