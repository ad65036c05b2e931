// Stand-in for AE2: a planned crafting job: how often each pattern runs, what it uses from
// storage and what it gives out.
package appeng.api.networking.crafting;

import java.util.Map;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;

public interface ICraftingPlan {

    Map<IPatternDetails, Long> patternTimes();

    KeyCounter usedItems();

    KeyCounter emittedItems();
}
