// Stand-in for the game (Minecraft 1.20.1): a list of NBT tags.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the game's, add accepts mixed tag types and m_128728_ throws on an out-of-range index.
 */
public final class ListTag extends AbstractList<Tag> implements Tag {

    private final List<Tag> tags = new ArrayList<>();

    @Override
    public byte getId() {
        return 9;
    }

    public byte getElementType() {
        return tags.isEmpty() ? 0 : tags.get(0).getId();
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        tags.forEach(t -> copy.add(t.m_6426_()));
        return copy;
    }

    public CompoundTag m_128728_(int index) {
        return tags.get(index) instanceof CompoundTag t ? t : new CompoundTag();
    }

    @Override
    public Tag get(int index) {
        return tags.get(index);
    }

    @Override
    public void add(int index, Tag tag) {
        tags.add(index, tag);
    }

    @Override
    public int size() {
        return tags.size();
    }
}
