// Stand-in for the game (Minecraft 1.20.1, with Forge's additions): the data and logic that sit at
// one block of a level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockEntity {

    protected Level f_58857_;
    protected final BlockPos f_58858_;
    private final BlockEntityType<?> type;
    private final BlockState blockState;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos;
        this.blockState = state;
    }

    public BlockPos m_58899_() {
        return f_58858_;
    }

    public Level m_58904_() {
        return f_58857_;
    }

    public void setLevel(Level level) {
        this.f_58857_ = level;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    /** Marks the block entity as changed; the stand-in level saves only when the host asks. */
    public void m_6596_() {
    }

    public void m_7651_() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Called once the block entity is in its level. */
    public void onLoad() {
    }

    public void m_142466_(CompoundTag tag) {
    }

    public void m_183515_(CompoundTag tag) {
    }

    /** Saves the block entity with the id of its type, as a level saves it. */
    public CompoundTag saveWithId() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        tag.m_128359_("id", String.valueOf(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type)));
        return tag;
    }

    /** Creates the block entity a saved tag names, loaded from that tag. */
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag) {
        BlockEntityType<?> type = ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(new ResourceLocation(tag.getString("id")));
        BlockEntity be = type == null ? null : type.create(pos, state);
        if (be != null) {
            be.m_142466_(tag);
        }
        return be;
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return LazyOptional.empty();
    }
}
