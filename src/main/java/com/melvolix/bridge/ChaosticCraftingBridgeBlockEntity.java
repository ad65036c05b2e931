/*
 * Block entity that links an AE2 grid to a multiblock crafting network. It offers the encoded
 * patterns in its nine pattern slots to the grid as a crafting provider, and it also acts as a
 * crafting CPU and a crafting requester. When AE2 pushes a pattern, pushPattern moves the inputs
 * from grid storage into the multiblock's item storage and passes inputs and expected outputs to
 * processTransfer. It then queues those outputs as PendingOutput entries. serverTick creates the
 * multiblock network on first use, advances godCoreLogic, and drains pending outputs into the nine
 * output slots. The busy flag, activeLinks, pendingOutputs and the job timers are shared by the
 * provider, CPU and requester methods, and m_183515_ and loadTag save and restore them.
 */
package com.melvolix.bridge;

import appeng.api.config.Actionable;
import appeng.api.config.CpuSelectionMode;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.blockentity.grid.AENetworkBlockEntity;
import appeng.me.helpers.BlockEntityNodeListener;

import com.melvolix.MelvoLix;
import com.melvolix.api.ChaosticCraftingContext;
import com.melvolix.multiblock.ChaosticCraftingNetwork;
import com.google.common.collect.ImmutableSet;
import com.multiblocksystem.api.amount.Amount;
import com.multiblocksystem.api.amount.IBigItemStack;
import com.multiblocksystem.api.network.IMultiBlockNetwork;
import com.multiblocksystem.api.storage.IItemStorage;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChaosticCraftingBridgeBlockEntity extends AENetworkBlockEntity
        implements ICraftingProvider, ICraftingCPU, ICraftingRequester {

    public static final int PATTERN_SLOT_COUNT = 9;
    public static final int OUTPUT_SLOT_COUNT = 9;
    /**
     * Eighteen slots in the exposed item handler: indices 0 to 8 map to pattern slots and 9 to 17
     * map to output slots.
     */
    public static final int TOTAL_SLOT_COUNT = PATTERN_SLOT_COUNT + OUTPUT_SLOT_COUNT;

    /**
     * Any change to a pattern slot calls m_6596_ and then rebuilds decodedPatterns, so the grid
     * sees the new pattern set straight away.
     */
    private final ItemStackHandler patternSlots = new ItemStackHandler(PATTERN_SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            ChaosticCraftingBridgeBlockEntity.this.m_6596_();
            ChaosticCraftingBridgeBlockEntity.this.notifyPatternsChanged();
        }
    };

    private final ItemStackHandler outputSlots = new ItemStackHandler(OUTPUT_SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            ChaosticCraftingBridgeBlockEntity.this.m_6596_();
        }
    };

    /**
     * Cache of the patterns decoded from patternSlots, rebuilt in slot order by
     * notifyPatternsChanged; getAvailablePatterns hands out copies of it.
     */
    private final List<IPatternDetails> decodedPatterns = new ArrayList<>();
    /**
     * Set by pushPattern and addCraftingLink, and cleared by jobStateChange, cancelJob,
     * clearMultiBlockNetwork and serverTick once nothing is pending.
     */
    private boolean busy = false;
    private int tickCount = 0;

    private static final int MBS_POLL_INTERVAL = 5;

    /**
     * drainPendingOutputsToInventory drops a pending entry on the miss where retryCount + 1
     * reaches this value, that is, on its 200th consecutive miss.
     */
    private static final int MBS_POLL_MAX_RETRIES = 200;

    /**
     * One expected output still sitting in multiblock storage, together with how many polls in a
     * row have failed to produce it.
     */
    private record PendingOutput(IBigItemStack stack, int retryCount) {}

    /**
     * Null until serverTick creates it or setMultiBlockNetwork sets it; pushPattern refuses work
     * while it is null.
     */
    private IMultiBlockNetwork multiBlockNetwork;

    private final List<PendingOutput> pendingOutputs = new ArrayList<>();

    /**
     * Backed by a LinkedHashMap, so iteration and getRequestedJobs follow insertion order.
     */
    private final Set<ICraftingLink> activeLinks = Collections.newSetFromMap(new LinkedHashMap<>());

    /**
     * jobStartTimeNanos is set when the first link arrives; zero means no timer is running, and
     * both fields are reset when the last link finishes or on cancelJob.
     */
    private long jobElapsedNanos = 0L;
    private long jobStartTimeNanos = 0L;

    private final ChaosticGodCoreLogic godCoreLogic = new ChaosticGodCoreLogic();

    private boolean primaryCpu = false;

    @Nullable
    private BlockPos controllerPos = null;

    /**
     * Output reported by getJobStatus; while it is null, a single Items.f_42127_ is shown instead.
     */
    public void setLastJobOutput(@Nullable GenericStack output) {
        this.lastJobOutput = output;
    }

    @Nullable
    private GenericStack lastJobOutput = null;

    public ChaosticCraftingBridgeBlockEntity(BlockPos pos, BlockState state) {
        this(MelvoLix.BRIDGE_BLOCK_ENTITY.get(), pos, state);
    }

    public ChaosticCraftingBridgeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void m_7651_() {
        // State is only torn down when f_58857_ is set and m_5776_ is false; the capability is
        // invalidated in every case.
        if (this.f_58857_ != null && !this.f_58857_.m_5776_()) {
            // Iterates over a copy, so any change to activeLinks during cancel() does not disturb
            // the loop.
            for (var link : new ArrayList<>(activeLinks)) {
                link.cancel();
            }
            activeLinks.clear();
            godCoreLogic.cancel();
            busy = false;
            multiBlockNetwork = null;
            primaryCpu = false;
            controllerPos = null;
            lastJobOutput = null;
            pendingOutputs.clear();
        }
        itemHandlerCap.invalidate();
        super.m_7651_();
    }

    @Override
    protected IManagedGridNode createMainNode() {
        // Registers this entity as the grid's crafting provider, which is how getAvailablePatterns
        // and pushPattern are reached.
        IManagedGridNode node = GridHelper.createManagedNode(this, new BlockEntityNodeListener())
                .setVisualRepresentation(Blocks.f_50091_)
                .setInWorldNode(true);
        node.addService(ICraftingProvider.class, this);
        return node;
    }

    private final LazyOptional<IItemHandler> itemHandlerCap = LazyOptional.of(() ->
            new ForwardingItemHandler(outputSlots, patternSlots));

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The same combined handler is returned for every side, including a null side.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return itemHandlerCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        // Returns a copy, so callers cannot change the cached list.
        return new ArrayList<>(decodedPatterns);
    }

    @Override
    public int getPatternPriority() {
        return 10;
    }

    @Override
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {

        // Refuse re-entrant pushes while a Chaostic crafting context is already running
        if (ChaosticCraftingContext.isActive()) {
            return false;
        }

        // A push is refused while an earlier push or job keeps busy set, or before a multiblock
        // network exists.
        if (busy || multiBlockNetwork == null) {
            return false;
        }

        // Only item keys with positive amounts survive conversion; a pattern whose inputs or
        // outputs all convert to nothing is refused before any items move.
        List<IBigItemStack> mbsInputs = convertInputs(inputHolder);
        if (mbsInputs.isEmpty()) {
            return false;
        }

        List<IBigItemStack> mbsOutputs = convertOutputs(patternDetails.getOutputs());
        if (mbsOutputs.isEmpty()) {
            return false;
        }

        // busy is set before extraction; if the push is then refused, it stays set until
        // serverTick sees no pending outputs and an idle godCoreLogic.
        busy = true;

        // deactivate runs in finally, so the context closes on every return and on exceptions; the
        // isActive check above relies on this.
        ChaosticCraftingContext.activate();
        try {

            // On failure, extractInputsFromAE2 has already given back what it took from the grid,
            // so nothing is returned here.
            if (!extractInputsFromAE2(mbsInputs)) {
                return false;
            }

            boolean accepted = multiBlockNetwork.processTransfer(mbsInputs, mbsOutputs);

            if (accepted) {
                // Each non-empty expected output becomes a PendingOutput with zero retries, which
                // serverTick later moves into the output slots.
                for (IBigItemStack output : mbsOutputs) {
                    if (!output.isEmpty()) {
                        pendingOutputs.add(new PendingOutput(output, 0));
                    }
                }
                m_6596_();
            } else {
                // A refused transfer moves the inputs that now sit in multiblock storage back into
                // the grid.
                returnInputsToAE2(mbsInputs);
            }

            return accepted;
        } catch (Exception e) {
            MelvoLix.LOGGER.error("pushPattern failed", e);
            returnInputsToAE2(mbsInputs);
            return false;
        } finally {
            ChaosticCraftingContext.deactivate();
        }
    }

    /**
     * Moves inputs that a refused or failed push left in the multiblock storage back to AE2.
     */
    private void returnInputsToAE2(List<IBigItemStack> mbsInputs) {
        for (IBigItemStack input : mbsInputs) {
            // Takes up to the input's full count and sends back only what was really extracted,
            // one AE2 insert per input.
            IBigItemStack taken = multiBlockNetwork.getAllItemStorage().extract(input.getItem(), input.getCount(), false);
            if (!taken.isEmpty()) {
                insertToAE2Direct(Map.of(AEItemKey.of(taken.getItem()), taken.getCount().toLong()));
            }
        }
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public Set<AEKey> getEmitableItems() {

        return Set.of();
    }

    @Override
    public CraftingJobStatus getJobStatus() {
        // Returns null while neither this entity nor godCoreLogic is busy.
        if (!busy && !godCoreLogic.isBusy()) {
            return null;
        }
        // Elapsed time is the stored total plus the running span; for example, a job started
        // 2,000,000,000 ns ago with zero stored reports 2 seconds.
        long elapsed = jobElapsedNanos;
        if (jobStartTimeNanos > 0L) {
            elapsed += System.nanoTime() - jobStartTimeNanos;
        }
        // Progress and total come from godCoreLogic, not from the link set.
        long completed = godCoreLogic.getProgress();
        long total = godCoreLogic.getTotal();
        GenericStack output = lastJobOutput != null
                ? lastJobOutput
                : new GenericStack(
                        AEItemKey.of(Items.f_42127_), 1);
        return new CraftingJobStatus(output, total, completed, elapsed);
    }

    @Override
    public void cancelJob() {
        // Cancels every link, stops godCoreLogic and resets the timers; pending outputs stay
        // queued.
        for (var link : new ArrayList<>(activeLinks)) {
            link.cancel();
        }
        activeLinks.clear();
        godCoreLogic.cancel();
        busy = false;
        jobElapsedNanos = 0L;
        jobStartTimeNanos = 0L;
        m_6596_();
    }

    @Override
    public long getAvailableStorage() {

        return Long.MAX_VALUE;
    }

    @Override
    public int getCoProcessors() {

        return Integer.MAX_VALUE - 1;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_("Chaostic CPU");
    }

    @Override
    public CpuSelectionMode getSelectionMode() {

        return CpuSelectionMode.ANY;
    }

    @Override
    public ImmutableSet<ICraftingLink> getRequestedJobs() {
        return ImmutableSet.copyOf(activeLinks);
    }

    @Override
    public long insertCraftedItems(ICraftingLink link, AEKey what, long amount, Actionable mode) {

        // A simulated insert of an item accepts the full amount without checking space; non-item
        // keys and non-positive amounts return 0.
        if (what instanceof AEItemKey itemKey && amount > 0) {
            if (mode == Actionable.SIMULATE) {

                return amount;
            }

            IBigItemStack bigStack = convertKeyToBigStack(itemKey, amount);

            // With a network, crafted items go into multiblock storage and are queued so the next
            // drain moves them into the output slots.
            if (multiBlockNetwork != null) {
                IItemStorage mbsStorage = multiBlockNetwork.getAllItemStorage();
                mbsStorage.insert(bigStack, false);

                pendingOutputs.add(new PendingOutput(bigStack, 0));
                m_6596_();
                return amount;
            }

            // Without a network, only one output slot is tried, capped at an int. Example: with
            // 100 items and an empty slot whose limit is 64, the slot takes 64, the remainder is
            // 36, and 64 is returned.
            int slot = findOutputSlotFor(itemKey.toStack((int) Math.min(amount, Integer.MAX_VALUE)));
            if (slot >= 0) {
                ItemStack remainder = outputSlots.insertItem(slot,
                        itemKey.toStack((int) Math.min(amount, Integer.MAX_VALUE)),
                        false);
                if (!remainder.m_41619_()) {
                    return Math.min(amount, Integer.MAX_VALUE) - remainder.m_41613_();
                }
                return amount;
            }
        }
        return 0L;
    }

    @Override
    public void jobStateChange(ICraftingLink link) {
        // Finished or cancelled links are dropped; when the last one goes, busy and both timers
        // reset.
        if (link.isDone() || link.isCanceled()) {
            activeLinks.remove(link);
            if (activeLinks.isEmpty()) {
                busy = false;
                jobElapsedNanos = 0L;
                jobStartTimeNanos = 0L;
                m_6596_();
            }
        }
    }

    public void addCraftingLink(ICraftingLink link) {
        activeLinks.add(link);
        // Only the first link of a job starts the timer; later links join the running job.
        if (!busy) {
            busy = true;
            jobStartTimeNanos = System.nanoTime();
            m_6596_();
        }
    }

    public Set<ICraftingLink> getActiveLinks() {
        return Collections.unmodifiableSet(activeLinks);
    }

    public void stagePendingOutput(IBigItemStack stack) {
        pendingOutputs.add(new PendingOutput(stack, 0));
    }

    public int getPendingOutputCount() {
        return pendingOutputs.size();
    }

    public ChaosticGodCoreLogic getGodCoreLogic() {
        return godCoreLogic;
    }

    /**
     * Called once per server tick. It builds the network lazily, then ticks godCoreLogic, then
     * drains outputs, and only then decides whether busy can clear.
     */
    public void serverTick() {
        tickCount++;

        if (multiBlockNetwork == null && f_58857_ != null && !f_58857_.m_5776_()) {
            // The network is created on the server only, at this block's own position, with the id
            // melvolix:crafting_core.
            multiBlockNetwork = new ChaosticCraftingNetwork(
                    m_58899_(), new ResourceLocation("melvolix", "crafting_core"),
                    f_58857_);
        }

        if (godCoreLogic.isBusy()) {
            godCoreLogic.tick();
        }

        if (!pendingOutputs.isEmpty() && multiBlockNetwork != null) {
            drainPendingOutputsToInventory();
        }

        // busy clears only when no outputs are pending and godCoreLogic is idle.
        if (busy && pendingOutputs.isEmpty() && !godCoreLogic.isBusy()) {
            busy = false;
            m_6596_();
        }
    }

    /**
     * Moves finished outputs from the multiblock storage into the output slots; entries that are not
     * yet available are retried until the retry limit is reached.
     */
    private void drainPendingOutputsToInventory() {
        // Rebuilds the queue from scratch: entries that finish, or that are dropped, are simply
        // not copied into remaining.
        IItemStorage mbsStorage = multiBlockNetwork.getAllItemStorage();
        List<PendingOutput> remaining = new ArrayList<>();

        for (PendingOutput pending : pendingOutputs) {
            IBigItemStack expected = pending.stack();
            // Entries that are empty or whose item is Items.f_41852_ are discarded without a
            // retry.
            if (expected.isEmpty() || expected.getItem() == Items.f_41852_) continue;

            // The extracted amount can be smaller than expected; placing it fully still completes
            // the entry.
            IBigItemStack extracted = mbsStorage.extract(expected.getItem(), expected.getCount(), false);
            if (!extracted.isEmpty() && extracted.getItem() != Items.f_41852_) {
                ItemStack outputStack = new ItemStack(
                        extracted.getItem(),
                        (int) Math.min(extracted.getCount().toLong(), Integer.MAX_VALUE));
                outputStack.m_41751_(expected.getTag());
                int slot = findOutputSlotFor(outputStack);

                if (slot >= 0) {
                    ItemStack remainder = outputSlots.insertItem(slot, outputStack, false);
                    // For a partial fit, the remainder goes back into storage and stays queued
                    // with its retry count unchanged. Example: 40 expected, a slot that takes 24,
                    // so 16 stays queued.
                    if (!remainder.m_41619_()) {
                        IBigItemStack leftover = IBigItemStack.of(remainder.m_41720_(), Amount.of(remainder.m_41613_()));
                        mbsStorage.insert(leftover, false);
                        remaining.add(new PendingOutput(expected.withCount(leftover.getCount()), pending.retryCount()));
                    }
                } else {
                    // When no slot fits, the whole extracted stack goes back into storage and the
                    // entry counts as one more failed poll.
                    IBigItemStack leftover = IBigItemStack.of(extracted.getItem(), extracted.getCount());
                    mbsStorage.insert(leftover, false);
                    remaining.add(new PendingOutput(expected, pending.retryCount() + 1));
                }
            } else {
                // The 200th consecutive miss is logged and the entry is dropped.
                if (pending.retryCount() + 1 >= MBS_POLL_MAX_RETRIES) {
                    MelvoLix.LOGGER.warn("MBS output timed out after {} retries for {}",
                            MBS_POLL_MAX_RETRIES, expected.getItem());

                } else {
                    remaining.add(new PendingOutput(expected, pending.retryCount() + 1));
                }
            }
        }

        pendingOutputs.clear();
        pendingOutputs.addAll(remaining);
    }

    /**
     * Returns the lowest index that is either empty or holds the same item (by
     * ItemStack.m_150942_) with room for the whole stack. Example: 60 of a 64 limit plus 4 fits,
     * but plus 5 does not. Returns -1 if no slot qualifies.
     */
    private int findOutputSlotFor(ItemStack stack) {
        for (int i = 0; i < OUTPUT_SLOT_COUNT; i++) {
            ItemStack existing = outputSlots.getStackInSlot(i);
            if (existing.m_41619_()) {
                return i;
            }
            if (ItemStack.m_150942_(existing, stack)) {
                if (existing.m_41613_() + stack.m_41613_() <= existing.m_41741_()) {
                    return i;
                }
            }
        }
        return -1;
    }

    boolean extractInputsFromAE2(List<IBigItemStack> mbsInputs) {
        if (multiBlockNetwork == null) {
            MelvoLix.LOGGER.warn("[GodCPU] extractInputsFromAE2: multiBlockNetwork is null");
            return false;
        }
        var mainNode = getMainNode();
        if (!mainNode.isActive()) {
            MelvoLix.LOGGER.warn("[GodCPU] extractInputsFromAE2: mainNode not active");
            return false;
        }
        var grid = mainNode.getGrid();
        if (grid == null) {
            MelvoLix.LOGGER.warn("[GodCPU] extractInputsFromAE2: grid is null");
            return false;
        }
        var inventory = grid.getStorageService().getInventory();
        IItemStorage mbsStorage = multiBlockNetwork.getAllItemStorage();
        var source = IActionSource.empty();

        List<AEItemKey> extractedKeys = new ArrayList<>();
        List<Long> extractedAmounts = new ArrayList<>();

        // The first pass only simulates. For each entry, it checks the total needed across all
        // entries of the same item, so entries of 3 and 5 of one item each check for 8.
        for (IBigItemStack input : mbsInputs) {
            if (input.isEmpty() || input.getItem() == Items.f_41852_) continue;
            var key = AEItemKey.of(input.getItem());
            long needed = mbsInputs.stream().filter(other -> other.getItem() == input.getItem())
                    .mapToLong(other -> other.getCount().toLong()).sum();
            long simulated = inventory.extract(key, needed,
                    Actionable.SIMULATE, source);
            // A shortfall here returns false before anything has been extracted.
            if (simulated < needed) {
                rollbackInputs(extractedKeys, extractedAmounts, inventory, source);
                return false;
            }
        }

        // The second pass extracts each entry's own count and moves exactly the extracted amount
        // into multiblock storage.
        for (IBigItemStack input : mbsInputs) {
            if (input.isEmpty() || input.getItem() == Items.f_41852_) continue;
            var key = AEItemKey.of(input.getItem());
            long needed = input.getCount().toLong();
            long extracted = inventory.extract(key, needed,
                    Actionable.MODULATE, source);
            if (extracted <= 0) {
                // Gives back to the grid whatever this loop has already extracted.
                rollbackInputs(extractedKeys, extractedAmounts, inventory, source);
                return false;
            }
            extractedKeys.add(key);
            extractedAmounts.add(extracted);

            IBigItemStack toInsert = IBigItemStack.of(input.getItem(), Amount.of(extracted));
            mbsStorage.insert(toInsert, false);
        }
        return true;
    }

    boolean insertOutputsToAE2(List<IBigItemStack> mbsOutputs) {
        var mainNode = getMainNode();
        if (!mainNode.isActive()) {
            MelvoLix.LOGGER.warn("[ChaosticCPU] insertOutputsToAE2: mainNode not active");
            return false;
        }
        var grid = mainNode.getGrid();
        if (grid == null) {
            MelvoLix.LOGGER.warn("[ChaosticCPU] insertOutputsToAE2: grid is null");
            return false;
        }
        var inventory = grid.getStorageService().getInventory();
        var source = IActionSource.empty();

        // Partial inserts are only logged; the method returns true whenever the node and grid
        // checks pass.
        for (IBigItemStack output : mbsOutputs) {
            if (output.isEmpty() || output.getItem() == Items.f_41852_) continue;
            var key = AEItemKey.of(output.getItem());
            long amount = output.getCount().toLong();
            long inserted = inventory.insert(key, amount,
                    Actionable.MODULATE, source);
            if (inserted < amount) {
                MelvoLix.LOGGER.warn(
                        "[ChaosticCPU] insertOutputsToAE2: partial insert for {}: got {}/{}",
                        output.getItem(), inserted, amount);

            }
        }
        return true;
    }

    boolean extractFromAE2Direct(Map<AEItemKey, Long> items) {
        var mainNode = getMainNode();
        if (!mainNode.isActive()) return false;
        var grid = mainNode.getGrid();
        if (grid == null) return false;
        var inventory = grid.getStorageService().getInventory();
        var source = IActionSource.empty();

        // All-or-nothing: every key is simulated before any is taken, so a shortfall leaves the
        // grid untouched.
        for (var e : items.entrySet()) {
            long sim = inventory.extract(e.getKey(), e.getValue(),
                    Actionable.SIMULATE, source);
            if (sim < e.getValue()) {
                MelvoLix.LOGGER.debug(
                        "[ChaosticCPU] extractFromAE2Direct: not enough {}: need {} have {}",
                        e.getKey(), e.getValue(), sim);
                return false;
            }
        }

        List<AEItemKey> extractedKeys = new ArrayList<>();
        List<Long> extractedAmounts = new ArrayList<>();
        // This method only removes the items from the grid; it does not store them anywhere.
        for (var e : items.entrySet()) {
            long extracted = inventory.extract(e.getKey(), e.getValue(),
                    Actionable.MODULATE, source);
            if (extracted <= 0) {
                rollbackInputs(extractedKeys, extractedAmounts, inventory, source);
                return false;
            }
            extractedKeys.add(e.getKey());
            extractedAmounts.add(extracted);
        }
        return true;
    }

    void insertToAE2Direct(Map<AEItemKey, Long> items) {
        var mainNode = getMainNode();
        if (!mainNode.isActive()) return;
        var grid = mainNode.getGrid();
        if (grid == null) return;
        var inventory = grid.getStorageService().getInventory();
        var source = IActionSource.empty();

        // Amounts the grid does not accept are logged and not kept anywhere.
        for (var e : items.entrySet()) {
            long inserted = inventory.insert(e.getKey(), e.getValue(),
                    Actionable.MODULATE, source);
            if (inserted < e.getValue()) {
                MelvoLix.LOGGER.warn(
                        "[ChaosticCPU] insertToAE2Direct: partial insert {}: {}/{}",
                        e.getKey(), inserted, e.getValue());
            }
        }
    }

    /**
     * keys and amounts are parallel lists, and entry i of each is reinserted into the grid.
     */
    private void rollbackInputs(List<AEItemKey> keys, List<Long> amounts, MEStorage inventory,
                                 IActionSource source) {
        for (int i = 0; i < keys.size(); i++) {
            inventory.insert(keys.get(i), amounts.get(i),
                    Actionable.MODULATE, source);
        }
    }

    private void notifyPatternsChanged() {
        Level level = m_58904_();
        // Runs on the server only, so the cache stays empty on a client level.
        if (level == null || level.m_5776_()) return;

        decodedPatterns.clear();
        for (int i = 0; i < PATTERN_SLOT_COUNT; i++) {
            ItemStack stack = patternSlots.getStackInSlot(i);
            // Slots that are empty, hold something other than an encoded pattern, or fail to
            // decode are skipped, so the list can hold fewer than nine entries.
            if (!stack.m_41619_() && PatternDetailsHelper.isEncodedPattern(stack)) {
                IPatternDetails pattern = PatternDetailsHelper.decodePattern(stack, level);
                if (pattern != null) {
                    decodedPatterns.add(pattern);
                }
            }
        }

        // Asks the grid to re-read this provider's patterns, but only while the node is active and
        // has a grid.
        var mainNode = getMainNode();
        if (mainNode.isActive()) {
            var grid = mainNode.getGrid();
            if (grid != null) {
                grid.getCraftingService().refreshNodeCraftingProvider(mainNode.getNode());
            }
        }
    }

    private List<IBigItemStack> convertInputs(KeyCounter[] inputHolder) {
        List<IBigItemStack> result = new ArrayList<>(inputHolder.length);
        // Entries from every KeyCounter are flattened into one list; the same item can appear more
        // than once, and extractInputsFromAE2 sums those copies for its check.
        for (KeyCounter keyCounter : inputHolder) {
            for (Object2LongMap.Entry<AEKey> entry : keyCounter) {
                var key = entry.getKey();
                long amount = entry.getLongValue();
                if (amount <= 0) continue;

                IBigItemStack converted = convertKeyToBigStack(key, amount);
                if (converted != null) {
                    result.add(converted);
                }
            }
        }
        return result;
    }

    private List<IBigItemStack> convertOutputs(GenericStack[] outputs) {
        List<IBigItemStack> result = new ArrayList<>(outputs.length);
        for (GenericStack stack : outputs) {
            // Null outputs and outputs with non-positive amounts are skipped.
            if (stack == null || stack.amount() <= 0) continue;

            IBigItemStack converted = convertKeyToBigStack(stack.what(), stack.amount());
            if (converted != null) {
                result.add(converted);
            }
        }
        return result;
    }

    private IBigItemStack convertKeyToBigStack(AEKey key, long amount) {
        // Returns null for non-positive amounts, non-item keys and Items.f_41852_, so callers must
        // null-check the result.
        if (amount <= 0) return null;

        if (key instanceof AEItemKey itemKey) {
            Item item = itemKey.getItem();
            if (item == Items.f_41852_) return null;

            Amount mbsAmount = Amount.of(amount);

            CompoundTag nbt = itemKey.getTag();
            if (nbt != null) {

                // A tagged key is turned into a one-item stack that carries the tag, then given
                // the full long amount through withCount, so counts above the int range are kept.
                ItemStack tempStack = new ItemStack(item);
                tempStack.m_41751_(nbt.m_6426_());
                return IBigItemStack.of(tempStack).withCount(mbsAmount);
            }

            return IBigItemStack.of(item, mbsAmount);
        }

        return null;
    }

    public void setMultiBlockNetwork(IMultiBlockNetwork network) {
        this.multiBlockNetwork = network;
    }

    /**
     * Unlike m_7651_, this does not check the level side, does not invalidate the item capability,
     * and leaves the timers as they are.
     */
    public void clearMultiBlockNetwork() {
        for (var link : new ArrayList<>(activeLinks)) {
            link.cancel();
        }
        activeLinks.clear();
        this.multiBlockNetwork = null;
        this.busy = false;
        this.pendingOutputs.clear();
        this.primaryCpu = false;
        this.controllerPos = null;
        this.lastJobOutput = null;
        godCoreLogic.cancel();
    }

    public IMultiBlockNetwork getMultiBlockNetwork() {
        return multiBlockNetwork;
    }

    public void setPrimaryCpu(boolean primary) {
        this.primaryCpu = primary;
    }

    public boolean isPrimaryCpu() {
        return primaryCpu;
    }

    public void setControllerPos(@Nullable BlockPos pos) {
        this.controllerPos = pos;
    }

    @Nullable
    public BlockPos getControllerPos() {
        return controllerPos;
    }

    /**
     * Slots, pending outputs, godCoreLogic state, the primary flag and the controller position are
     * all stored; activeLinks and the timers are not.
     */
    @Override
    public void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Busy", busy);
        tag.m_128365_("PatternSlots", patternSlots.serializeNBT());
        tag.m_128365_("OutputSlots", outputSlots.serializeNBT());

        ListTag pendingList = new ListTag();
        for (PendingOutput pending : pendingOutputs) {
            CompoundTag entry = new CompoundTag();

            // The stack is saved as one item with its tag, since a saved stack's count is a byte;
            // the pending count is saved beside it as a long.
            ItemStack stack = new ItemStack(
                    pending.stack().getItem(), 1);
            stack.m_41751_(pending.stack().getTag());
            entry.m_128365_("Item", stack.m_41739_(new CompoundTag()));
            entry.m_128356_("Count", pending.stack().getCount().toLong());
            entry.m_128405_("RetryCount", pending.retryCount());
            pendingList.add(entry);
        }
        tag.m_128365_("PendingOutputs", pendingList);

        CompoundTag godTag = new CompoundTag();
        godCoreLogic.save(godTag);
        tag.m_128365_("GodCore", godTag);

        tag.m_128379_("PrimaryCpu", primaryCpu);
        if (controllerPos != null) {
            // The controller position is stored as a single long from m_121878_ and read back with
            // BlockPos.m_122022_.
            tag.m_128356_("ControllerPos", controllerPos.m_121878_());
        }
    }

    @Override
    public void loadTag(CompoundTag tag) {
        super.loadTag(tag);
        // Restores only the flag; no crafting links are re-created on load.
        busy = tag.m_128471_("Busy");
        if (tag.m_128441_("PatternSlots")) {
            patternSlots.deserializeNBT(tag.m_128469_("PatternSlots"));
        }
        if (tag.m_128441_("OutputSlots")) {
            outputSlots.deserializeNBT(tag.m_128469_("OutputSlots"));
        }

        pendingOutputs.clear();
        if (tag.m_128441_("PendingOutputs")) {
            ListTag pendingList = tag.m_128437_("PendingOutputs", 10);
            for (int i = 0; i < pendingList.size(); i++) {
                CompoundTag entry = pendingList.m_128728_(i);
                ItemStack stack =
                        ItemStack.m_41712_(entry.m_128469_("Item"));
                if (!stack.m_41619_()) {
                    int retryCount = entry.m_128451_("RetryCount");
                    // Combines the one-item stack with the long Count entry; if Count is missing,
                    // the stack's own count is used instead.
                    pendingOutputs.add(new PendingOutput(
                            IBigItemStack.of(stack).withCount(Amount.of(entry.m_128441_("Count")
                                    ? entry.m_128454_("Count") : stack.m_41613_())),
                            retryCount));
                }
            }
        }

        if (tag.m_128441_("GodCore")) {
            // Passes this entity to godCoreLogic.load along with the saved tag.
            godCoreLogic.load(tag.m_128469_("GodCore"), this);
        }

        primaryCpu = tag.m_128471_("PrimaryCpu");
        controllerPos = tag.m_128441_("ControllerPos")
                ? BlockPos.m_122022_(tag.m_128454_("ControllerPos"))
                : null;

        // Patterns are re-decoded here only when a server level is already set; otherwise onLoad
        // decodes them once the level is set.
        Level level = m_58904_();
        if (level != null && !level.m_5776_()) {
            notifyPatternsChanged();
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Rebuilds the pattern cache once the block is loaded, covering loads where loadTag ran
        // before a level was set.
        notifyPatternsChanged();
    }

    /**
     * Exposes pattern slots first, then output slots; pattern slots cannot be extracted from.
     */
    private static class ForwardingItemHandler implements IItemHandler {
        private final ItemStackHandler outputHandler;
        private final ItemStackHandler patternHandler;

        /**
         * The argument order is output handler first, then pattern handler, which is the order
         * itemHandlerCap passes them in.
         */
        ForwardingItemHandler(ItemStackHandler outputHandler, ItemStackHandler patternHandler) {
            this.outputHandler = outputHandler;
            this.patternHandler = patternHandler;
        }

        @Override
        public int getSlots() {
            return TOTAL_SLOT_COUNT;
        }

        @NotNull
        @Override
        public ItemStack getStackInSlot(int slot) {
            // Slot indices below nine read pattern slots; higher ones are shifted down by nine, so
            // slot 12 maps to output slot 3.
            if (slot < PATTERN_SLOT_COUNT) {
                return patternHandler.getStackInSlot(slot);
            }
            return outputHandler.getStackInSlot(slot - PATTERN_SLOT_COUNT);
        }

        @NotNull
        @Override
        public ItemStack insertItem(int slot,
                @NotNull ItemStack stack,
                boolean simulate) {
            if (slot < PATTERN_SLOT_COUNT) {
                return patternHandler.insertItem(slot, stack, simulate);
            }
            return outputHandler.insertItem(slot - PATTERN_SLOT_COUNT, stack, simulate);
        }

        @NotNull
        @Override
        public ItemStack extractItem(int slot, int amount,
                boolean simulate) {
            if (slot < PATTERN_SLOT_COUNT) {
                // Extraction from any pattern slot through this handler always yields an empty
                // stack.
                return ItemStack.f_41583_;
            }
            return outputHandler.extractItem(slot - PATTERN_SLOT_COUNT, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            if (slot < PATTERN_SLOT_COUNT) {
                return patternHandler.getSlotLimit(slot);
            }
            return outputHandler.getSlotLimit(slot - PATTERN_SLOT_COUNT);
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            if (slot < PATTERN_SLOT_COUNT) {
                // Only encoded patterns are valid in slots 0 to 8; any item is valid in slots 9 to
                // 17.
                return PatternDetailsHelper.isEncodedPattern(stack);
            }

            return true;
        }
    }
}
