// Stand-in for AE2: the grid's crafting service. It knows the patterns each node's crafting
// provider offers; AE2's own crafting CPUs are not built here, so it has none to list or to run
// a job on.
package appeng.me.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.ImmutableSet;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.crafting.UnsuitableCpus;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import net.minecraft.nbt.CompoundTag;

public class CraftingService {

    private final IGrid grid;
    /** Set when the list of CPUs must be built again. */
    private boolean updateList;
    private final Map<IGridNode, List<IPatternDetails>> providerPatterns = new LinkedHashMap<>();

    public CraftingService(IGrid grid) {
        this.grid = grid;
    }

    public void addNode(IGridNode node, CompoundTag savedData) {
        if (node.getService(ICraftingProvider.class) != null) {
            refreshNodeCraftingProvider(node);
        }
    }

    public void removeNode(IGridNode node) {
        providerPatterns.remove(node);
    }

    /** Reads the node's provider patterns again. */
    public void refreshNodeCraftingProvider(IGridNode node) {
        ICraftingProvider provider = node.getService(ICraftingProvider.class);
        providerPatterns.put(node, provider == null ? List.of() : provider.getAvailablePatterns());
    }

    /** The known patterns that have the key among their outputs. */
    public List<IPatternDetails> getCraftingFor(AEKey what) {
        List<IPatternDetails> patterns = new ArrayList<>();
        for (List<IPatternDetails> list : providerPatterns.values()) {
            for (IPatternDetails pattern : list) {
                for (GenericStack output : pattern.getOutputs()) {
                    if (output.what().equals(what)) {
                        patterns.add(pattern);
                        break;
                    }
                }
            }
        }
        return patterns;
    }

    public ImmutableSet<ICraftingCPU> getCpus() {
        updateList = false;
        return ImmutableSet.of();
    }

    public boolean hasCpu(ICraftingCPU cpu) {
        return false;
    }

    public ICraftingSubmitResult submitJob(ICraftingPlan plan, ICraftingRequester requester, ICraftingCPU target,
                                           boolean prioritizePower, IActionSource source) {
        return new SubmitResult(false, CraftingSubmitErrorCode.NO_SUITABLE_CPU_FOUND, new UnsuitableCpus(0, 0, 0, 0), null);
    }

    private record SubmitResult(boolean successful, CraftingSubmitErrorCode errorCode, Object errorDetail,
                                ICraftingLink link) implements ICraftingSubmitResult {
    }
}
