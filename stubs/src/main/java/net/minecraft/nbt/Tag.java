// Stand-in for the game (Minecraft 1.20.1): a node of the NBT tree.
package net.minecraft.nbt;

public interface Tag {

    /** 9 for a list, 10 for a compound. */
    byte getId();

    Tag m_6426_();
}
