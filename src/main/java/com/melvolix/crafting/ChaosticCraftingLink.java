/*
 * Tracks one submitted crafting job by a random UUID plus done and canceled flags. Those three
 * values round-trip through NBT under the keys CraftId, Done and Canceled.
 */
package com.melvolix.crafting;

import appeng.api.networking.crafting.ICraftingLink;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class ChaosticCraftingLink implements ICraftingLink {

    private final UUID craftingId;
    private boolean done = false;
    private boolean canceled = false;

    public ChaosticCraftingLink() {
        this.craftingId = UUID.randomUUID();
    }

    /**
     * Restores a link saved by writeToNBT. When CraftId is absent a fresh random id is used
     * instead; the two flags are read from their own keys.
     */
    public ChaosticCraftingLink(CompoundTag data) {
        this.craftingId = data.m_128403_("CraftId") ? data.m_128342_("CraftId") : UUID.randomUUID();
        this.done = data.m_128471_("Done");
        this.canceled = data.m_128471_("Canceled");
    }

    public UUID getCraftingID() {
        return craftingId;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public void cancel() {
        // Cancellation is one-way: nothing in this class clears the flag again.
        this.canceled = true;
    }

    @Override
    public boolean isStandalone() {
        return true;
    }

    public void writeToNBT(CompoundTag data) {
        data.m_128362_("CraftId", craftingId);
        data.m_128379_("Done", done);
        data.m_128379_("Canceled", canceled);
    }

    public void markDone() {
        this.done = true;
    }

}
