// Stand-in for AE2: the grid's storage, a counted store of keys with no limit.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public final class StorageService implements MEStorage {

    private final KeyCounter stored = new KeyCounter();

    public MEStorage getInventory() {
        return this;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (amount <= 0) {
            return 0;
        }
        if (mode == Actionable.MODULATE) {
            stored.add(what, amount);
        }
        return amount;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long moved = Math.max(0, Math.min(amount, stored.get(what)));
        if (mode == Actionable.MODULATE && moved > 0) {
            stored.add(what, -moved);
        }
        return moved;
    }

    @Override
    public KeyCounter getAvailableStacks() {
        // Returns the live counter, so later inserts and extracts show in it; AE2 fills a new
        // counter per call.
        return stored;
    }
}
