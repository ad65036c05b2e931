// Stand-in for AE2: what asked for crafting jobs and takes their results.
package appeng.api.networking.crafting;

import com.google.common.collect.ImmutableSet;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;

public interface ICraftingRequester {

    ImmutableSet<ICraftingLink> getRequestedJobs();

    /** Returns the amount taken. */
    long insertCraftedItems(ICraftingLink link, AEKey what, long amount, Actionable mode);

    void jobStateChange(ICraftingLink link);
}
