/*
 * Makes bridge block entities act as crafting CPUs inside AE2's CraftingService. Bridge nodes on
 * the grid are grouped by controller position, and the first bridge of each group stands in for
 * its core. getCpus appends those representatives and hasCpu accepts any bridge. Adding or
 * removing a bridge node raises the shadowed updateList flag. submitJob is intercepted so that
 * jobs aimed at a bridge, or at no particular CPU while any core exists, start on a core's logic
 * instead of on AE2's own CPUs.
 */
package com.melvolix.mixin;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.crafting.UnsuitableCpus;
import appeng.api.networking.security.IActionSource;
import appeng.me.service.CraftingService;

import com.melvolix.bridge.ChaosticCraftingBridgeBlockEntity;
import com.melvolix.crafting.ChaosticCraftingLink;
import com.melvolix.crafting.ChaosticSubmitResult;
import com.google.common.collect.ImmutableSet;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CraftingService.class, remap = false)
public abstract class MixinCraftingService {

    @Shadow
    private IGrid grid;

    @Shadow
    private boolean updateList;

    /**
     * Runs after AE2 has built its own set, so the result is AE2's CPUs plus one representative
     * per core.
     */
    @Inject(method = "getCpus", at = @At("RETURN"), cancellable = true)
    private void melvolix$includeBridgeCPUs(CallbackInfoReturnable<ImmutableSet<ICraftingCPU>> cir) {
        var builder = ImmutableSet.<ICraftingCPU>builder().addAll(cir.getReturnValue());
        // One entry per core (bridges sharing the same controller are one core).
        for (var rep : melvolix$collectReps().values()) {
            builder.add(rep);
        }
        cir.setReturnValue(builder.build());
    }

    /**
     * Any bridge, not only a representative, is accepted here without AE2's own check; other CPUs
     * fall through to AE2.
     */
    @Inject(method = "hasCpu", at = @At("HEAD"), cancellable = true)
    private void melvolix$hasCpu(ICraftingCPU cpu, CallbackInfoReturnable<Boolean> cir) {
        if (cpu instanceof ChaosticCraftingBridgeBlockEntity) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "addNode", at = @At("TAIL"))
    private void melvolix$onAddNode(IGridNode gridNode, CompoundTag savedData, CallbackInfo ci) {
        // Only bridge nodes raise the flag; for other nodes updateList keeps whatever AE2 set.
        if (gridNode.getOwner() instanceof ChaosticCraftingBridgeBlockEntity) {
            this.updateList = true;
        }
    }

    @Inject(method = "removeNode", at = @At("TAIL"))
    private void melvolix$onRemoveNode(IGridNode gridNode, CallbackInfo ci) {
        if (gridNode.getOwner() instanceof ChaosticCraftingBridgeBlockEntity) {
            this.updateList = true;
        }
    }

    /**
     * Setting a return value cancels AE2's submitJob; returning without one lets AE2 run as usual.
     * Example: an untargeted job on a grid with core A busy and core B idle and formed goes to B.
     * If both are busy, it fails with NO_SUITABLE_CPU_FOUND and counts 0 unformed and 2 busy.
     */
    @Inject(method = "submitJob", at = @At("HEAD"), cancellable = true)
    private void melvolix$interceptSubmitJob(ICraftingPlan plan, ICraftingRequester requester,
                                               ICraftingCPU target, boolean prioritizePower,
                                               IActionSource src,
                                               CallbackInfoReturnable<ICraftingSubmitResult> cir) {
        // One representative bridge per core. Bridges bound to the same controller
        // are one core.
        Map<Object, ChaosticCraftingBridgeBlockEntity> reps =
                grid != null ? melvolix$collectReps() : new LinkedHashMap<>();
        // A grid with no bridges leaves every submission to AE2, including untargeted ones.
        if (reps.isEmpty()) return;

        ChaosticCraftingBridgeBlockEntity bridge = null;

        // An explicit bridge target is used as given, even when it is not its core's
        // representative.
        if (target instanceof ChaosticCraftingBridgeBlockEntity specific) {
            bridge = specific;
        } else if (target == null) {
            // Choose an idle core that is still formed.
            for (var candidate : reps.values()) {
                if (!candidate.isBusy() && candidate.getMultiBlockNetwork() != null) {
                    bridge = candidate;
                    break;
                }
            }
        } else {
            return; // Not one of our CPUs; let AE2 handle it.
        }

        // This point is reached only with a null target, when every representative is unformed or
        // busy. The two counts are tallied separately, so a bridge that is both adds to each.
        if (bridge == null) {
            int unformed = (int) reps.values().stream().filter(b -> b.getMultiBlockNetwork() == null).count();
            int busy = (int) reps.values().stream().filter(ChaosticCraftingBridgeBlockEntity::isBusy).count();
            cir.setReturnValue(new ChaosticSubmitResult(
                    false,
                    CraftingSubmitErrorCode.NO_SUITABLE_CPU_FOUND,
                    new UnsuitableCpus(unformed, busy, 0, 0),
                    null));
            return;
        }

        if (bridge.getMultiBlockNetwork() == null) {
            cir.setReturnValue(new ChaosticSubmitResult(
                    false,
                    CraftingSubmitErrorCode.NO_SUITABLE_CPU_FOUND,
                    new UnsuitableCpus(1, 0, 0, 0),
                    null));
            return;
        }

        if (bridge.isBusy()) {
            cir.setReturnValue(new ChaosticSubmitResult(
                    false,
                    CraftingSubmitErrorCode.CPU_BUSY,
                    null,
                    null));
            return;
        }

        // The link is attached to the bridge before the job starts, and the same link is returned
        // in the successful result.
        var link = new ChaosticCraftingLink();
        bridge.addCraftingLink(link);

        var logic = bridge.getGodCoreLogic();
        logic.startJob(plan, bridge);

        cir.setReturnValue(new ChaosticSubmitResult(true, null, null, link));
    }

    /**
     * Representative bridge block entity per distinct core for this grid, keyed by
     * controller position (or the bridge's own position when it has no controller).
     */
    private Map<Object, ChaosticCraftingBridgeBlockEntity> melvolix$collectReps() {
        var reps = new LinkedHashMap<Object, ChaosticCraftingBridgeBlockEntity>();
        if (grid == null) return reps;
        for (var node : grid.getNodes()) {
            if (node.getOwner() instanceof ChaosticCraftingBridgeBlockEntity bridge) {
                // The key is the controller position, or the bridge's own position when it is
                // unbound. putIfAbsent keeps the first bridge met in grid.getNodes() order.
                // Example: bridges X and Y bound to a controller at P, plus an unbound bridge Z at
                // Q, give two entries, P→X and Q→Z.
                Object key = bridge.getControllerPos() != null ? bridge.getControllerPos() : bridge.m_58899_();
                reps.putIfAbsent(key, bridge);
            }
        }
        return reps;
    }
}
