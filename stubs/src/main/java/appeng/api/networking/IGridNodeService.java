// Stand-in for AE2: a service a grid node offers to its grid.
package appeng.api.networking;

public interface IGridNodeService {
}
