/*
 * Controller entity that, once its structure forms, creates a ChaosticCraftingNetwork and binds
 * every bridge entity within 16 blocks to it, recording them in attachedBridges. The WasFormed
 * flag is saved so that, after a load, onLoad queues a rewiring pass. tick() carries out that pass
 * if the structure reports formed. wireBridges always unwires first, so repeated calls replace the
 * previous network instead of adding to it.
 */
package com.melvolix.multiblock;

import com.melvolix.MelvoLix;
import com.melvolix.bridge.ChaosticCraftingBridgeBlockEntity;
import com.multiblocksystem.AbstractMultiBlockController;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ChaosticCraftingControllerBlockEntity extends AbstractMultiBlockController {

    private ChaosticCraftingNetwork craftingNetwork;
    private final List<ChaosticCraftingBridgeBlockEntity> attachedBridges = new ArrayList<>();

    // Set when bridge wiring is deferred to the next server tick.
    private transient boolean needsBridgeWiring = false;

    /**
     * Saved under WasFormed. wireBridges sets it to whether any bridge was attached, and
     * detachBridge clears it when the list empties; unwireBridges leaves it unchanged.
     */
    private boolean wasFormed = false;

    private static final int BRIDGE_SEARCH_RADIUS = 16;

    public ChaosticCraftingControllerBlockEntity(BlockPos pos, BlockState state) {
        this(MelvoLix.CONTROLLER_BLOCK_ENTITY.get(), pos, state);
    }

    public ChaosticCraftingControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.wasFormed = tag.m_128471_("WasFormed");
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (!this.f_58857_.m_5776_() && this.wasFormed) {
            // Rewire on the first tick after loading.
            this.needsBridgeWiring = true;
        }
    }

    @Override
    public void tick() {
        super.tick();
        // The flag is cleared before isFormed is checked, so an unformed structure drops the
        // queued pass instead of retrying it every tick.
        if (needsBridgeWiring && this.f_58857_ != null && !this.f_58857_.m_5776_()) {
            needsBridgeWiring = false;
            if (isFormed()) {
                wireBridges();
            }
        }
    }

    public void wireBridges() {
        if (this.f_58857_ == null || this.f_58857_.m_5776_()) return;

        unwireBridges();

        craftingNetwork = new ChaosticCraftingNetwork(
                this.f_58858_,
                new ResourceLocation("melvolix", "crafting_core"),
                this.f_58857_);

        // The search cube spans 33 positions per axis, 35,937 in all, centred on the controller.
        // Any bridge entity inside it is bound, whether or not it belongs to the structure.
        BlockPos min = this.f_58858_.m_7918_(-BRIDGE_SEARCH_RADIUS, -BRIDGE_SEARCH_RADIUS, -BRIDGE_SEARCH_RADIUS);
        BlockPos max = this.f_58858_.m_7918_(BRIDGE_SEARCH_RADIUS, BRIDGE_SEARCH_RADIUS, BRIDGE_SEARCH_RADIUS);

        boolean first = true;
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockEntity be = this.f_58857_.m_7702_(pos);
            if (be instanceof ChaosticCraftingBridgeBlockEntity bridge) {
                bridge.setMultiBlockNetwork(craftingNetwork);
                bridge.setControllerPos(this.f_58858_);
                // Only the first bridge found in BlockPos.m_121940_ iteration order is marked
                // primary.
                bridge.setPrimaryCpu(first);
                first = false;
                attachedBridges.add(bridge);
            }
        }

        wasFormed = !attachedBridges.isEmpty();
        m_6596_();

        MelvoLix.LOGGER.info("[MelvoLix] Controller at {} wired {} bridges, primary CPU: {}",
                this.m_58899_(), attachedBridges.size(),
                attachedBridges.isEmpty() ? "none" : attachedBridges.get(0).m_58899_());
    }

    public void unwireBridges() {
        // Returns early when the controller was never formed and holds no bridges.
        if (!wasFormed && attachedBridges.isEmpty()) return;
        for (ChaosticCraftingBridgeBlockEntity bridge : attachedBridges) {
            bridge.clearMultiBlockNetwork();
        }
        attachedBridges.clear();
        craftingNetwork = null;
    }

    public ChaosticCraftingNetwork getCraftingNetwork() {
        return craftingNetwork;
    }

    public List<ChaosticCraftingBridgeBlockEntity> getAttachedBridges() {
        return attachedBridges;
    }

    public void detachBridge(ChaosticCraftingBridgeBlockEntity bridge) {
        attachedBridges.remove(bridge);
        // Losing the last bridge clears wasFormed, so a later load does not queue rewiring.
        if (attachedBridges.isEmpty()) {
            wasFormed = false;
        }
    }

    /** Queue a wiring pass for the next tick. */
    public void markNeedsBridgeWiring() {
        // Requests are ignored while the level is unset or when m_5776_() is true.
        if (this.f_58857_ != null && !this.f_58857_.m_5776_()) {
            needsBridgeWiring = true;
        }
    }

    @Override
    public void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("WasFormed", wasFormed);
    }

}
