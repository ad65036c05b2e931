// Stand-in for AE2: a grid node service that offers patterns and runs them when pushed.
package appeng.api.networking.crafting;

import java.util.List;
import java.util.Set;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGridNodeService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

public interface ICraftingProvider extends IGridNodeService {

    List<IPatternDetails> getAvailablePatterns();

    int getPatternPriority();

    /** The inputs hold one counter per pattern input. */
    boolean pushPattern(IPatternDetails pattern, KeyCounter[] inputs);

    boolean isBusy();

    Set<AEKey> getEmitableItems();
}
