/*
 * Models a crafting network with no physical components that always reports itself formed and
 * keeps all items in one in-memory buffer keyed by item. Every role's item lookup returns the same
 * buffer-backed storage. processTransfer rejects bad stacks, asks canProcess whether the buffer
 * holds enough, then extracts the inputs and inserts the outputs through that storage. Energy and
 * fluid lookups give null, generic storage gives empty and energy consumption gives zero.
 * Registered listeners are called by notifyChange.
 */
package com.melvolix.multiblock;

import com.multiblocksystem.api.amount.Amount;
import com.multiblocksystem.api.amount.IBigItemStack;
import com.multiblocksystem.api.amount.ResourceKey;
import com.multiblocksystem.api.behavior.LinkRole;
import com.multiblocksystem.api.network.IMultiBlockNetwork;
import com.multiblocksystem.api.storage.IEnergyStorage;
import com.multiblocksystem.api.storage.IFluidStorage;
import com.multiblocksystem.api.storage.IGenericStorage;
import com.multiblocksystem.api.storage.IItemStorage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Simplified network model for server-side crafting.
 * No physical component block coordinates or component storages are used.
 */
public final class ChaosticCraftingNetwork implements IMultiBlockNetwork {

    private final BlockPos controllerPos;
    private final ResourceLocation structureId;

    /**
     * Copy-on-write means notifyChange iterates a snapshot, so a listener added during
     * notification is not called in that pass.
     */
    private final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Level level;

    /**
     * Internal item buffer storage.
     */
    private final Map<Item, Amount> buffer = new LinkedHashMap<>();

    /**
     * The shared IItemStorage returned by getAllItemStorage.
     */
    private final IItemStorage sharedItemStorage = new BufferStorage();

    public ChaosticCraftingNetwork(BlockPos controllerPos, ResourceLocation structureId, Level level) {
        this.controllerPos = controllerPos;
        this.structureId = structureId;
        this.level = level;
    }

    public BlockPos getControllerPos() {
        return controllerPos;
    }

    public ResourceLocation getStructureId() {
        return structureId;
    }

    public boolean isFormed() {
        return true;
    }

    public Level getLevel() {
        return level;
    }

    public List<BlockPos> getComponentPositions(LinkRole role) {
        return List.of();
    }

    public IItemStorage getItemStorage(LinkRole role) {
        return sharedItemStorage;
    }

    @Override
    public IItemStorage getAllItemStorage() {
        return sharedItemStorage;
    }

    public IEnergyStorage getEnergyStorage(LinkRole role) {
        return null;
    }

    public IFluidStorage getFluidStorage(LinkRole role) {
        return null;
    }

    public Optional<IGenericStorage> getGenericStorage(LinkRole role, ResourceKey key) {
        return Optional.empty();
    }

    @Override
    public boolean processTransfer(List<IBigItemStack> inputs, List<IBigItemStack> outputs) {
        // A null list or any null or empty stack rejects the whole transfer before the buffer is
        // touched.
        if (inputs == null || outputs == null) return false;
        for (IBigItemStack input : inputs) {
            if (input == null || input.isEmpty()) return false;
        }
        for (IBigItemStack output : outputs) {
            if (output == null || output.isEmpty()) return false;
        }
        // The inputs in the buffer are turned into the outputs.
        if (!canProcess(inputs, outputs)) return false;
        // Extract results are not checked because canProcess has already confirmed enough of each
        // item. For example, with 5 iron stored and inputs of 2 and 3 iron, both extracts succeed
        // and the iron entry is removed.
        for (IBigItemStack input : inputs) {
            sharedItemStorage.extract(input.getItem(), input.getCount(), false);
        }
        // Insert accepts any positive count, so every output is added in full, after all inputs
        // are gone.
        for (IBigItemStack output : outputs) {
            sharedItemStorage.insert(output, false);
        }
        return true;
    }

    /**
     * Inputs of the same item are checked together against the full stored count.
     */
    public boolean canProcess(List<IBigItemStack> inputs, List<IBigItemStack> outputs) {
        // For each input, the counts of all inputs with the same item are summed, so duplicates
        // are checked together. With 4 stored and inputs of 3 and 2, needed is 5 and the result is
        // false. Outputs are not examined, and an empty input list gives true.
        IItemStorage storage = getAllItemStorage();
        for (IBigItemStack input : inputs) {
            Amount available = storage.getCount(input.getItem());
            Amount needed = inputs.stream().filter(other -> other.getItem() == input.getItem())
                    .map(IBigItemStack::getCount).reduce(Amount.ZERO, Amount::add);
            if (available.compareTo(needed) < 0) return false;
        }
        return true;
    }

    public Amount consumeEnergy(Amount amount, boolean simulate) {
        return Amount.ZERO;
    }

    public void addChangeListener(NetworkChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners run in registration order and receive this network.
     */
    public void notifyChange(BlockPos changedPos, LinkRole role) {
        for (var l : listeners) {
            l.onChanged(this, changedPos, role);
        }
    }

    /**
     * Simple in-memory buffer storage backing this network's item storage.
     */
    private class BufferStorage implements IItemStorage {
        @Override
        public Amount insert(IBigItemStack stack, boolean simulate) {
            // Returns the amount accepted: zero for null, empty or non-positive stacks, otherwise
            // the whole count. Simulate returns the same value without changing the buffer.
            if (stack == null || stack.isEmpty()) return Amount.ZERO;
            Amount insertable = stack.getCount();
            if (insertable.isZero() || insertable.isNegative()) return Amount.ZERO;

            if (!simulate) {
                Amount current = buffer.getOrDefault(stack.getItem(), Amount.ZERO);
                buffer.put(stack.getItem(), current.add(insertable));
            }
            return insertable;
        }

        @Override
        public IBigItemStack extract(Item item, Amount maxAmount, boolean simulate) {
            // A null item still yields a zero stack built from that null item.
            if (item == null || maxAmount == null || maxAmount.isZero() || maxAmount.isNegative()) {
                return IBigItemStack.of(item, Amount.ZERO);
            }

            Amount available = buffer.getOrDefault(item, Amount.ZERO);
            // Takes the smaller of stored and requested. With 10 stored, a request of 4 gives 4
            // and leaves 6, while a request of 15 gives 10 and removes the entry.
            Amount toExtract = available.min(maxAmount);
            if (toExtract.isZero()) {
                return IBigItemStack.of(item, Amount.ZERO);
            }

            if (!simulate) {
                Amount remaining = available.subtract(toExtract);
                if (remaining.isZero() || remaining.isNegative()) {
                    buffer.remove(item);
                } else {
                    buffer.put(item, remaining);
                }
            }

            return IBigItemStack.of(item, toExtract);
        }

        @Override
        public Amount getCount(Item item) {
            return buffer.getOrDefault(item, Amount.ZERO);
        }

        public Amount getCapacity() {
            // Insert never compares against this capacity.
            return Amount.of(Long.MAX_VALUE);
        }

        public List<IBigItemStack> getContents() {
            // Only positive counts are listed, in the buffer's insertion order.
            return buffer.entrySet().stream()
                    .filter(e -> e.getValue().isPositive())
                    .map(e -> IBigItemStack.of(e.getKey(), e.getValue()))
                    .collect(Collectors.toList());
        }
    }
}
