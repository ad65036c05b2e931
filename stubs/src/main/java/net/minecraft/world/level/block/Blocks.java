// Stand-in for the game (Minecraft 1.20.1): the game's own blocks.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {

    public static final Block AIR = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50091_ = new Block(BlockBehaviour.Properties.m_284310_());

    private Blocks() {}
}
