// Stand-in for AE2: what a storage counts, such as an item with its tag.
package appeng.api.stacks;

public abstract class AEKey {
}
