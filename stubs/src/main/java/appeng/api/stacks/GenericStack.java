// Stand-in for AE2: an amount of one key.
package appeng.api.stacks;

public record GenericStack(AEKey what, long amount) {
}
