// Stand-in for the game (Minecraft 1.20.1): a level of blocks and block entities. The host places
// and removes blocks, loads saved block entities and ticks the level; m_5776_ tells a client's
// level from a server's.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

public class Level {

    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean m_5776_() {
        return clientSide;
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.m_49966_());
    }

    /** Places a block; the block it replaces runs its removal, and a new entity block gets its entity. */
    public void setBlock(BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        blocks.put(pos, state);
        old.m_60734_().m_6810_(old, this, pos, state, false);
        if (state.m_60734_() instanceof EntityBlock entityBlock && !blockEntities.containsKey(pos)) {
            addBlockEntity(entityBlock.m_142194_(pos, state));
        }
    }

    public void removeBlock(BlockPos pos) {
        setBlock(pos, Blocks.AIR.m_49966_());
    }

    /** Places a block with its block entity loaded from a saved tag, as when a chunk loads. */
    public void loadBlock(BlockPos pos, BlockState state, CompoundTag saved) {
        blocks.put(pos, state);
        addBlockEntity(BlockEntity.loadStatic(pos, state, saved));
    }

    private void addBlockEntity(BlockEntity be) {
        if (be != null) {
            be.setLevel(this);
            blockEntities.put(be.m_58899_(), be);
            be.onLoad();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) {
            be.m_7651_();
        }
    }

    /** Runs each block entity's ticker, as its block hands it out. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            BlockState state = getBlockState(be.m_58899_());
            if (!be.isRemoved() && state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.m_142354_(this, state, be.getType());
                if (ticker != null) {
                    ticker.tick(this, be.m_58899_(), state, be);
                }
            }
        }
    }
}
