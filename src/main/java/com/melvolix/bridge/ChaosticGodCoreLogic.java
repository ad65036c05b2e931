/*
 * Executes an AE2 crafting plan one pattern run at a time, driven by server ticks. startJob turns
 * the plan's per-pattern run counts into a queue, records the job's first emitted output on the
 * bridge and switches to EXECUTING. Each run asks the bridge to extract the pattern's item inputs
 * from AE2 and insert its item outputs. Once the queue is empty, COMPLETING waits for the bridge
 * to report no pending outputs, then marks the bridge's ChaosticCraftingLink links done and
 * returns to IDLE. startJob must come before tick, because tick relies on the bridge and queue it
 * sets; load and cancel only reset the state and counters.
 */
package com.melvolix.bridge;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.melvolix.MelvoLix;
import com.melvolix.crafting.ChaosticCraftingLink;
import com.multiblocksystem.api.amount.Amount;
import com.multiblocksystem.api.amount.IBigItemStack;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Tick-based crafting job executor. Each plan pattern is executed by
 * extracting its inputs from AE2 and inserting its outputs back directly.
 */
public class ChaosticGodCoreLogic {

    /**
     * IDLE is the only state in which tick returns at once and isBusy is false.
     */
    public enum State {
        IDLE,
        EXECUTING,   // dispatching patterns one by one
        COMPLETING   // waiting for last outputs to arrive
    }

    private State state = State.IDLE;
    /**
     * Set by startJob; tick returns immediately while IDLE, so the bridge is never read before the
     * first job starts.
     */
    private ChaosticCraftingBridgeBlockEntity bridge;

    /**
     * Sum of all positive run counts; for patternTimes {A:3, B:2, C:0} it is 5, and C is left out
     * of the queue.
     */
    private long totalRequired = 0;
    private long totalCompleted = 0;

    // Remaining patterns to dispatch [pattern, remainingCount]
    private Iterator<PatternEntry> patternIterator;

    // Aggregated plan inputs/outputs
    private List<IBigItemStack> allInputs;
    /**
     * Filled by startJob; in this class they are read only there, for the output fallback and the
     * start log line.
     */
    private List<IBigItemStack> allOutputs;

    /**
     * Entries are immutable, so one fewer run is recorded by pushing a new entry rather than
     * changing this one.
     */
    private record PatternEntry(IPatternDetails pattern, long remaining) {}

    public State getState() { return state; }

    /** Patterns executed so far */
    public long getProgress() { return totalCompleted; }

    /** Total patterns to execute */
    public long getTotal() { return totalRequired; }

    /**
     * True in both EXECUTING and COMPLETING, so a job still waiting on pending outputs counts as
     * busy.
     */
    public boolean isBusy() { return state != State.IDLE; }

    /**
     * Starts executing the given crafting plan through the bridge.
     */
    public void startJob(ICraftingPlan plan, ChaosticCraftingBridgeBlockEntity bridge) {
        this.bridge = bridge;
        this.totalCompleted = 0;

        // Collect pattern → remaining count
        List<PatternEntry> entries = new ArrayList<>();
        long total = 0;
        // Queue order follows the iteration order of patternTimes, and patterns run in that order.
        for (Map.Entry<IPatternDetails, Long> entry : plan.patternTimes().entrySet()) {
            long remaining = entry.getValue();
            if (remaining > 0) {
                entries.add(new PatternEntry(entry.getKey(), remaining));
                total += remaining;
            }
        }
        this.totalRequired = total;
        this.patternIterator = entries.iterator();

        // Collect all plan inputs/outputs
        this.allInputs  = collectPlanInputs(plan);
        this.allOutputs = collectPlanOutputs(plan);

        // Record the first emitted item as the job's output
        AEKey firstOutputKey = null;
        long firstOutputAmount = 0;
        // Only the first emitted entry is taken, whatever its key type; its key and amount become
        // the GenericStack recorded on the bridge.
        for (Object2LongMap.Entry<AEKey> e : plan.emittedItems()) {
            firstOutputKey    = e.getKey();
            firstOutputAmount = e.getLongValue();
            break;
        }
        // Fallback: use the first collected output
        if (firstOutputKey == null && !allOutputs.isEmpty()) {
            var first = allOutputs.get(0);
            if (first.getItem() != Items.f_41852_) {
                firstOutputKey    = AEItemKey.of(first.getItem());
                firstOutputAmount = first.getCount().toLong();
            }
        }
        if (firstOutputKey != null) {
            bridge.setLastJobOutput(new GenericStack(firstOutputKey, firstOutputAmount));
        }

        // The state changes only after the queue and counters are built, so tick never sees a
        // half-built job.
        this.state = State.EXECUTING;
        MelvoLix.LOGGER.info("[ChaosticCPU] Job started: {} patterns, {} total inputs, {} total outputs",
                entries.size(), allInputs.size(), allOutputs.size());
    }

    /**
     * Called every server tick. Advances the job state machine.
     */
    public void tick() {
        if (state == State.IDLE) return;

        // The loop is limited by the progress check below rather than by this counter; each pass
        // performs one pattern run.
        long safety = Long.MAX_VALUE;

        // With A×3 then B×2 and enough inputs, five passes each add one and the sixth finds the
        // queue empty, switches to COMPLETING and ends the loop. If B's inputs are missing, the
        // fourth pass adds nothing and the loop stops until the next tick.
        while (safety-- > 0 && state == State.EXECUTING) {
            long completedBefore = totalCompleted;
            tickExecuting();

            // No progress in this pass (inputs missing or all dispatched): stop until next tick
            if (totalCompleted == completedBefore) break;
        }

        if (state == State.COMPLETING) {
            tickCompleting();
        }
    }

    private void tickExecuting() {
        // A plan with no positive run counts reaches this branch on its first tick and goes
        // straight to COMPLETING.
        if (!patternIterator.hasNext()) {
            state = State.COMPLETING;
            MelvoLix.LOGGER.info("[ChaosticCPU] All patterns dispatched");
            return;
        }

        var entry   = patternIterator.next();
        var pattern = entry.pattern();

        // Build fresh input/output maps for this pattern
        Map<AEItemKey, Long> inputMap = new LinkedHashMap<>();
        // For each input slot, only the first possible input with a positive amount and an item
        // key other than Items.f_41852_ is used, scaled by the slot multiplier and merged by key.
        // Two slots that both offer 1 X, with multipliers 4 and 1, give X:5.
        for (var input : pattern.getInputs()) {
            for (var stack : input.getPossibleInputs()) {
                if (stack == null || stack.amount() <= 0) continue;
                if (stack.what() instanceof AEItemKey ik && ik.getItem() != Items.f_41852_) {
                    inputMap.merge(ik, stack.amount() * input.getMultiplier(), Long::sum);
                    break;
                }
            }
        }

        // Outputs are merged by key in the same way; keys that are not AEItemKey are left out.
        Map<AEItemKey, Long> outputMap = new LinkedHashMap<>();
        for (var output : pattern.getOutputs()) {
            if (output == null || output.amount() <= 0) continue;
            if (output.what() instanceof AEItemKey ik && ik.getItem() != Items.f_41852_) {
                outputMap.merge(ik, output.amount(), Long::sum);
            }
        }

        // A pattern with no item inputs or no item outputs counts as done for all its remaining
        // runs without touching the network, which keeps the loop in tick going.
        if (inputMap.isEmpty() || outputMap.isEmpty()) {
            totalCompleted += entry.remaining();
            return;
        }

        // When extraction fails, the unchanged entry goes back to the front of the queue and no
        // counter moves, so tick's loop stops and this same run is tried on the next tick.
        if (!bridge.extractFromAE2Direct(inputMap)) {
            // Insufficient — re-queue front so this pattern retries next tick
            MelvoLix.LOGGER.debug("[ChaosticCPU] Insufficient inputs, retrying next tick");
            patternIterator = prependEntry(entry, patternIterator);
            return;
        }

        // A run counts as complete once extraction succeeds and the outputs have been handed to
        // insertToAE2Direct.
        bridge.insertToAE2Direct(outputMap);
        totalCompleted++;

        // Re-queue this entry with count-1 if more executions remain
        if (entry.remaining() > 1) {
            // The entry is re-queued at the front, so one pattern runs all its executions before
            // the next pattern starts; its remaining count goes 3, 2, 1 and is then dropped.
            patternIterator = prependEntry(new PatternEntry(pattern, entry.remaining() - 1),
                    patternIterator);
        }
    }

    /**
     * While the bridge reports pending outputs, the job stays in COMPLETING and this check repeats
     * every tick.
     */
    private void tickCompleting() {
        // Wait until the bridge has no pending outputs left
        if (bridge.getPendingOutputCount() == 0) {
            MelvoLix.LOGGER.info("[ChaosticCPU] Job complete: {}/{} patterns executed",
                    totalCompleted, totalRequired);
            // Only links of type ChaosticCraftingLink are marked done and reported through
            // jobStateChange; links of any other type are left as they are.
            for (ICraftingLink link : bridge.getActiveLinks()) {
                if (link instanceof ChaosticCraftingLink cl) {
                    cl.markDone();
                    bridge.jobStateChange(cl);
                }
            }
            state = State.IDLE;
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────

    private List<IBigItemStack> collectPlanInputs(ICraftingPlan plan) {
        // Reads plan.usedItems and skips non-positive counts, non-item keys and Items.f_41852_.
        // When a key carries a tag, the tag is first put on a temporary ItemStack so the resulting
        // big stack keeps it; otherwise the stack is built from the item alone.
        List<IBigItemStack> result = new ArrayList<>();
        for (var entry : plan.usedItems()) {
            var key    = entry.getKey();
            long count = entry.getLongValue();
            if (count <= 0 || !(key instanceof AEItemKey ik) || ik.getItem() == Items.f_41852_) continue;
            Amount amount = Amount.of(count);
            var nbt = ik.getTag();
            if (nbt != null) {
                ItemStack tempStack = new ItemStack(ik.getItem());
                tempStack.m_41751_(nbt.m_6426_());
                result.add(IBigItemStack.of(tempStack).withCount(amount));
            } else {
                result.add(IBigItemStack.of(ik.getItem(), amount));
            }
        }
        return result;
    }

    private List<IBigItemStack> collectPlanOutputs(ICraftingPlan plan) {
        // Same filter and tag handling as collectPlanInputs, applied to plan.emittedItems.
        List<IBigItemStack> result = new ArrayList<>();
        for (var entry : plan.emittedItems()) {
            var key    = entry.getKey();
            long count = entry.getLongValue();
            if (count <= 0 || !(key instanceof AEItemKey ik) || ik.getItem() == Items.f_41852_) continue;
            Amount amount = Amount.of(count);
            var nbt = ik.getTag();
            if (nbt != null) {
                ItemStack tempStack = new ItemStack(ik.getItem());
                tempStack.m_41751_(nbt.m_6426_());
                result.add(IBigItemStack.of(tempStack).withCount(amount));
            } else {
                result.add(IBigItemStack.of(ik.getItem(), amount));
            }
        }
        return result;
    }

    private List<IBigItemStack> convertPatternInputs(IPatternDetails pattern) {
        List<IBigItemStack> result = new ArrayList<>();
        for (var input : pattern.getInputs()) {
            // Pick first non-empty possible input
            for (var stack : input.getPossibleInputs()) {
                if (stack == null || stack.amount() <= 0) continue;
                if (stack.what() instanceof AEItemKey ik && ik.getItem() != Items.f_41852_) {
                    Amount amount = Amount.of(stack.amount());
                    var nbt = ik.getTag();
                    if (nbt != null) {
                        ItemStack tempStack = new ItemStack(ik.getItem());
                        tempStack.m_41751_(nbt.m_6426_());
                        result.add(IBigItemStack.of(tempStack).withCount(amount));
                    } else {
                        result.add(IBigItemStack.of(ik.getItem(), amount));
                    }
                    break;
                }
            }
        }
        return result;
    }

    private List<IBigItemStack> convertPatternOutputs(IPatternDetails pattern) {
        List<IBigItemStack> result = new ArrayList<>();
        for (var output : pattern.getOutputs()) {
            if (output == null || output.amount() <= 0) continue;
            if (output.what() instanceof AEItemKey ik && ik.getItem() != Items.f_41852_) {
                Amount amount = Amount.of(output.amount());
                var nbt = ik.getTag();
                if (nbt != null) {
                    ItemStack tempStack = new ItemStack(ik.getItem());
                    tempStack.m_41751_(nbt.m_6426_());
                    result.add(IBigItemStack.of(tempStack).withCount(amount));
                } else {
                    result.add(IBigItemStack.of(ik.getItem(), amount));
                }
            }
        }
        return result;
    }

    private Iterator<PatternEntry> prependEntry(PatternEntry entry,
                                                  Iterator<PatternEntry> remaining) {
        // Consumes the old iterator while copying it, so each caller must replace patternIterator
        // with the returned one, as both calls in tickExecuting do.
        List<PatternEntry> all = new ArrayList<>();
        all.add(entry);
        remaining.forEachRemaining(all::add);
        return all.iterator();
    }

    // ── Persistence ──────────────────────────────────────────────────────

    public void save(CompoundTag tag) {
        // Four keys are written, but load reads only GodBusy.
        tag.m_128379_("GodBusy", state != State.IDLE);
        tag.m_128356_("GodTotal", totalRequired);
        tag.m_128356_("GodCompleted", totalCompleted);
        tag.m_128359_("GodState", state.name());
    }

    public void load(CompoundTag tag, ChaosticCraftingBridgeBlockEntity bridge) {
        // The full plan is not persisted — a job found on load is dropped
        // and the logic returns to IDLE.
        if (tag.m_128441_("GodBusy") && tag.m_128471_("GodBusy")) {
            MelvoLix.LOGGER.warn("[ChaosticCPU] Job state found on load but plan is not recoverable \u2014 resetting to IDLE");
        }
        // The state is reset whatever was saved, so a job interrupted by a save and reload cannot
        // resume.
        this.state          = State.IDLE;
        this.totalRequired  = 0;
        this.totalCompleted = 0;
    }

    public void cancel() {
        // Unlike tickCompleting, cancel does not touch the bridge or its links.
        this.state          = State.IDLE;
        this.totalRequired  = 0;
        this.totalCompleted = 0;
    }
}
