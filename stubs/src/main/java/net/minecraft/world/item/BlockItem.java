// Stand-in for the game (Minecraft 1.20.1): the item that places a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {

    public BlockItem(Block block, Properties properties) {
        super(properties);
        block.setItem(this);
    }
}
