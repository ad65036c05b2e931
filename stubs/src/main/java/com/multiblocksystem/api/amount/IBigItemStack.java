// Stand-in for MultiBlockSystem: an item with an amount that may pass a stack's limit.
package com.multiblocksystem.api.amount;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public interface IBigItemStack {

    Item getItem();

    Amount getCount();

    /** The item's tag, or null. */
    CompoundTag getTag();

    IBigItemStack withCount(Amount count);

    /** No item, air, or a zero count. */
    default boolean isEmpty() {
        return getItem() == null || getItem() == Items.f_41852_ || getCount().isZero();
    }

    static IBigItemStack of(Item item, Amount count) {
        return new BigItemStack(item, null, count);
    }

    /** The stack's item, tag and count. */
    static IBigItemStack of(ItemStack stack) {
        return new BigItemStack(stack.m_41720_(), stack.getTag(), Amount.of(stack.m_41613_()));
    }

    record BigItemStack(Item item, CompoundTag tag, Amount count) implements IBigItemStack {
        @Override
        public Item getItem() {
            return item;
        }

        @Override
        public Amount getCount() {
            return count;
        }

        @Override
        public CompoundTag getTag() {
            return tag;
        }

        @Override
        public IBigItemStack withCount(Amount newCount) {
            return new BigItemStack(item, tag, newCount);
        }
    }
}
