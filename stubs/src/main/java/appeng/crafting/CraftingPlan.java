// Stand-in for AE2: a crafting plan as the host hands it to the crafting service.
package appeng.crafting;

import java.util.Map;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.stacks.KeyCounter;

public record CraftingPlan(Map<IPatternDetails, Long> patternTimes, KeyCounter usedItems, KeyCounter emittedItems)
        implements ICraftingPlan {
}
