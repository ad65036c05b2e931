/*
 * Drives a whole crafting job, submitted through the grid's crafting service, onto the first
 * bridge of a formed core. submitJob plans 3 runs of a planks-to-sticks pattern and 2 runs of an
 * iron-to-sticks pattern, 14 sticks in all. Each test then ticks the bridge's level to run the job
 * against grid storage. The grid is an instance field, so each test method gets its own grid and
 * storage. The bridge field is set only by submitJob, so submitJob must run before bridge is read.
 */
package com.melvolix;

import static com.melvolix.TestHost.IRON;
import static com.melvolix.TestHost.PLANKS;
import static com.melvolix.TestHost.STICKS;
import static com.melvolix.TestHost.counter;
import static com.melvolix.TestHost.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.GenericStack;
import appeng.crafting.CraftingPlan;
import appeng.me.Grid;

import com.melvolix.bridge.ChaosticCraftingBridgeBlockEntity;
import com.melvolix.bridge.ChaosticGodCoreLogic;
import com.multiblocksystem.api.amount.Amount;
import com.multiblocksystem.api.amount.IBigItemStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CoreJobTest {

    private final Grid grid = new Grid();
    private ChaosticCraftingBridgeBlockEntity bridge;

    @BeforeAll
    static void load() throws Exception {
        TestHost.load();
    }

    /** Submits 3 runs of 2 planks → 4 sticks and 2 runs of 1 iron → 1 stick to the core. */
    private ICraftingLink submitJob() {
        // Assigns the field so the tests can reach the bridge that receives the job.
        bridge = TestHost.formedCore(grid).get(0);
        // LinkedHashMap keeps insertion order, so the plank pattern stays ahead of the iron one in
        // the plan.
        Map<IPatternDetails, Long> times = new LinkedHashMap<>();
        times.put(TestHost.pattern(PLANKS, 2, STICKS, 4), 3L);
        times.put(TestHost.pattern(IRON, 1, STICKS, 1), 2L);
        // Worked totals: 6 planks come from 3 runs × 2, and 14 sticks from 3 runs × 4 plus 2 runs
        // × 1 = 12 + 2.
        CraftingPlan plan = new CraftingPlan(times, counter(PLANKS, 6), counter(STICKS, 14));
        return grid.getCraftingService().submitJob(plan, null, null, false, IActionSource.empty()).link();
    }

    @Test
    void eachPatternRunsAsOftenAsPlannedFromAndIntoTheGridStorage() {
        TestHost.stock(grid, PLANKS, 10);
        TestHost.stock(grid, IRON, 2);
        ICraftingLink link = submitJob();
        CraftingJobStatus status = bridge.getJobStatus();
        // Before any tick the status shows the 14-stick target, 5 total items (the 3 + 2 planned
        // runs) and no progress.
        assertEquals(new GenericStack(STICKS, 14), status.crafting());
        assertEquals(5, status.totalItems());
        assertEquals(0, status.progress());
        assertTrue(status.elapsedTimeNanos() > 0);

        // When inputs suffice, one tick runs every planned run: planks 10 − 6 = 4, iron 2 − 2 = 0,
        // sticks 0 + 14 = 14. After that the link is done and the bridge reports no status.
        bridge.m_58904_().tick();
        assertEquals(4, stored(grid, PLANKS));
        assertEquals(0, stored(grid, IRON));
        assertEquals(14, stored(grid, STICKS));
        assertTrue(link.isDone());
        assertFalse(bridge.isBusy());
        assertNull(bridge.getJobStatus());
    }

    @Test
    void shortInputsWaitForALaterTick() {
        // Only 2 planks cover just one plank run, so the first tick records progress 1 and the
        // rest waits.
        TestHost.stock(grid, PLANKS, 2);
        ICraftingLink link = submitJob();
        bridge.m_58904_().tick();
        assertEquals(1, bridge.getJobStatus().progress());

        // After topping up with 4 planks and 2 iron, the next tick finishes the two remaining
        // plank runs and both iron runs.
        TestHost.stock(grid, PLANKS, 4);
        TestHost.stock(grid, IRON, 2);
        bridge.m_58904_().tick();
        assertEquals(14, stored(grid, STICKS));
        assertTrue(link.isDone());
    }

    @Test
    void theJobEndsOnlyOnceNoOutputIsPending() {
        // Exact inputs let every run finish on the first tick. The staged pending stick still
        // holds the core in COMPLETING and keeps the link open.
        TestHost.stock(grid, PLANKS, 6);
        TestHost.stock(grid, IRON, 2);
        ICraftingLink link = submitJob();
        IBigItemStack stick = IBigItemStack.of(Items.STICK, Amount.of(1));
        bridge.stagePendingOutput(stick);
        bridge.m_58904_().tick();
        assertEquals(ChaosticGodCoreLogic.State.COMPLETING, bridge.getGodCoreLogic().getState());
        assertFalse(link.isDone());

        // Once the stick is put into the buffer, the link is done and the bridge idle after two
        // more ticks.
        bridge.getMultiBlockNetwork().getAllItemStorage().insert(stick, false);
        bridge.m_58904_().tick();
        bridge.m_58904_().tick();
        assertTrue(link.isDone());
        assertFalse(bridge.isBusy());
    }

    @Test
    void aCancelledJobStops() {
        TestHost.stock(grid, PLANKS, 6);
        ICraftingLink link = submitJob();
        bridge.cancelJob();
        bridge.m_58904_().tick();

        assertTrue(link.isCanceled());
        assertNull(bridge.getJobStatus());
        assertEquals(6, stored(grid, PLANKS));
    }
}
