/*
 * Covers how the grid's crafting service treats bridges: which ones it lists as CPUs, when it
 * marks its CPU list for a rebuild, and where submitJob sends a job. submit builds a one-run plan
 * of 2 planks to 1 stick and is also called from SaveLoadTest. Jobs that land on bridges come back
 * as ChaosticSubmitResult. Other targets, and grids without bridges, get the service's ordinary
 * result.
 */
package com.melvolix;

import static com.melvolix.TestHost.PLANKS;
import static com.melvolix.TestHost.STICKS;
import static com.melvolix.TestHost.counter;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.CpuSelectionMode;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.crafting.UnsuitableCpus;
import appeng.api.networking.security.IActionSource;
import appeng.crafting.CraftingPlan;
import appeng.me.Grid;
import appeng.me.service.CraftingService;

import com.melvolix.bridge.ChaosticCraftingBridgeBlockEntity;
import com.melvolix.crafting.ChaosticSubmitResult;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CraftingServiceMixinTest {

    @BeforeAll
    static void load() throws Exception {
        TestHost.load();
    }

    /**
     * A null target leaves the choice of CPU to the service.
     */
    static ICraftingSubmitResult submit(Grid grid, ICraftingCPU target) {
        CraftingPlan plan = new CraftingPlan(Map.of(TestHost.pattern(PLANKS, 2, STICKS, 1), 1L),
                counter(PLANKS, 2), counter(STICKS, 1));
        return grid.getCraftingService().submitJob(plan, null, target, false, IActionSource.empty());
    }

    /**
     * A bridge in its own level far from CORE, joined to the grid but never part of a formed core.
     */
    private static ChaosticCraftingBridgeBlockEntity loneBridge(Grid grid) {
        ChaosticCraftingBridgeBlockEntity lone = TestHost.placeBridge(new Level(false), new BlockPos(100, 64, 100));
        grid.addNode(lone.getMainNode().getNode());
        return lone;
    }

    @Test
    void bridgesAreListedAsCpusOnePerCore() {
        Grid grid = new Grid();
        List<ChaosticCraftingBridgeBlockEntity> core = TestHost.formedCore(grid);
        ChaosticCraftingBridgeBlockEntity lone = loneBridge(grid);

        List<ICraftingCPU> cpus = grid.getCraftingService().getCpus().asList();
        // The list holds one entry for the whole core, its first bridge, plus the lone bridge: 2
        // entries rather than 27. hasCpu still accepts any bridge of the core, such as the eighth.
        assertEquals(List.of(core.get(0), lone), cpus);
        assertEquals("Chaostic CPU", cpus.get(1).m_7755_().getString());
        assertTrue(grid.getCraftingService().hasCpu(core.get(7)));
    }

    @Test
    void addingOrRemovingABridgeNodeSetsUpdateList() throws Exception {
        Grid grid = new Grid();
        // Reads the service's private updateList flag by reflection. Adding a bridge node sets it,
        // getCpus clears it, and removing the bridge block sets it again.
        Field updateList = CraftingService.class.getDeclaredField("updateList");
        updateList.setAccessible(true);
        ChaosticCraftingBridgeBlockEntity bridge = loneBridge(grid);
        assertTrue(updateList.getBoolean(grid.getCraftingService()));

        grid.getCraftingService().getCpus();
        assertFalse(updateList.getBoolean(grid.getCraftingService()));
        bridge.m_58904_().removeBlock(bridge.m_58899_());
        assertTrue(updateList.getBoolean(grid.getCraftingService()));
    }

    @Test
    void aJobGoesToTheFirstIdleFormedCoreWithItsLink() {
        Grid grid = new Grid();
        ChaosticCraftingBridgeBlockEntity bridge = TestHost.formedCore(grid).get(0);

        // With no target the job goes to the core, whose logic turns busy while the bridge holds
        // exactly the submitted link.
        ICraftingSubmitResult result = submit(grid, null);
        assertTrue(result.successful());
        assertTrue(bridge.getGodCoreLogic().isBusy());
        assertEquals(Set.of(result.link()), bridge.getActiveLinks());
    }

    @Test
    void failedSubmitsCountUnformedAndBusyCoresOrReportTheChosenBridgeBusy() {
        Grid grid = new Grid();
        List<ChaosticCraftingBridgeBlockEntity> core = TestHost.formedCore(grid);
        ChaosticCraftingBridgeBlockEntity unformed = loneBridge(grid);
        assertTrue(submit(grid, null).successful());

        // With the core busy from the first job, a search with no target finds only the busy core
        // and the unformed lone bridge, so it fails with no link. Aiming at the unformed bridge
        // directly counts only that bridge.
        ICraftingSubmitResult none = submit(grid, null);
        assertEquals(CraftingSubmitErrorCode.NO_SUITABLE_CPU_FOUND, none.errorCode());
        assertEquals(new UnsuitableCpus(1, 1, 0, 0), none.errorDetail());
        assertNull(none.link());
        assertEquals(new UnsuitableCpus(1, 0, 0, 0), submit(grid, unformed).errorDetail());
        // Targeting bridge 3 directly succeeds the first time and reports CPU_BUSY the second
        // time.
        assertTrue(submit(grid, core.get(3)).successful());
        assertEquals(CraftingSubmitErrorCode.CPU_BUSY, submit(grid, core.get(3)).errorCode());
    }

    @Test
    void otherTargetsAndGridsWithoutBridgesAreLeftToAe2() {
        // A CPU that is not a bridge. Submits aimed at it, and submits to a new grid with no
        // bridges, must return the service's own result rather than a ChaosticSubmitResult.
        ICraftingCPU ae2Cpu = new ICraftingCPU() {
            public boolean isBusy() { return false; }
            public CraftingJobStatus getJobStatus() { return null; }
            public void cancelJob() {}
            public long getAvailableStorage() { return 0; }
            public int getCoProcessors() { return 0; }
            public Component m_7755_() { return null; }
            public CpuSelectionMode getSelectionMode() { return CpuSelectionMode.ANY; }
        };
        Grid grid = new Grid();
        TestHost.formedCore(grid);

        for (ICraftingSubmitResult result : List.of(submit(grid, ae2Cpu), submit(new Grid(), null))) {
            assertFalse(result instanceof ChaosticSubmitResult);
            assertEquals(CraftingSubmitErrorCode.NO_SUITABLE_CPU_FOUND, result.errorCode());
        }
        // The same grid with no target does yield a ChaosticSubmitResult, so only the target and
        // the grid's bridges decide the path.
        assertInstanceOf(ChaosticSubmitResult.class, submit(grid, null));
    }
}
