// Stand-in for AE2: whether a storage operation is only tried or really done.
package appeng.api.config;

public enum Actionable {
    SIMULATE,
    MODULATE
}
