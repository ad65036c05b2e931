// Stand-in for AE2: who asks for a storage operation.
package appeng.api.networking.security;

public interface IActionSource {

    /** A source that is no player and no machine. */
    static IActionSource empty() {
        return new IActionSource() {};
    }
}
