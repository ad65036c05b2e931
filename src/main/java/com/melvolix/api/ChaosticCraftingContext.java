package com.melvolix.api;

/**
 * Thread-local flag marking that a MelvoLix crafting operation is
 * currently running on this thread.
 */
public final class ChaosticCraftingContext {

    /**
     * Per-thread flag that starts false. Setting it on one thread is invisible to other threads.
     */
    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);

    private ChaosticCraftingContext() {}

    public static boolean isActive() {
        return Boolean.TRUE.equals(ACTIVE.get());
    }

    public static void activate() {
        ACTIVE.set(true);
    }

    public static void deactivate() {
        ACTIVE.set(false);
    }

    /**
     * Runs the given action with the crafting context active, then deactivates.
     */
    public static void run(Runnable action) {
        // finally clears the flag even if the action throws. A nested run leaves the flag false
        // after the inner call, not restoring the outer true.
        activate();
        try {
            action.run();
        } finally {
            deactivate();
        }
    }
}
