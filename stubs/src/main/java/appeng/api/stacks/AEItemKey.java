// Stand-in for AE2: an item with its tag, as a storage key; equal for the same item and tag.
package appeng.api.stacks;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class AEItemKey extends AEKey {

    private final Item item;
    private final CompoundTag tag;

    private AEItemKey(Item item, CompoundTag tag) {
        this.item = item;
        this.tag = tag;
    }

    public static AEItemKey of(ItemLike item) {
        return new AEItemKey(item.asItem(), null);
    }

    /** Null for an empty stack. */
    public static AEItemKey of(ItemStack stack) {
        return stack.m_41619_() ? null
                : new AEItemKey(stack.m_41720_(), stack.getTag() == null ? null : stack.getTag().m_6426_());
    }

    public Item getItem() {
        return item;
    }

    public CompoundTag getTag() {
        return tag;
    }

    public ItemStack toStack(int count) {
        ItemStack stack = new ItemStack(item, count);
        stack.m_41751_(tag == null ? null : tag.m_6426_());
        return stack;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey k && item == k.item && Objects.equals(tag, k.tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, tag);
    }

    @Override
    public String toString() {
        return tag == null ? item.toString() : item + tag.toString();
    }
}
