/*
 * Saves a bridge's block entity and loads it into a new level. Its patterns, output slots, pending
 * output, primary flag, controller position and busy flag survive, but a running job is dropped
 * with a logged warning. A second test round-trips a finished crafting link through NBT.
 */
package com.melvolix;

import static com.melvolix.TestHost.PLANKS;
import static com.melvolix.TestHost.STICKS;
import static com.melvolix.TestHost.slots;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.me.Grid;

import com.melvolix.bridge.ChaosticCraftingBridgeBlockEntity;
import com.melvolix.bridge.ChaosticGodCoreLogic;
import com.melvolix.crafting.ChaosticCraftingLink;
import com.multiblocksystem.api.amount.Amount;
import com.multiblocksystem.api.amount.IBigItemStack;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.IItemHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SaveLoadTest {

    @BeforeAll
    static void load() throws Exception {
        TestHost.load();
    }

    @Test
    void aBridgeKeepsItsStateButDropsARunningJobWithAWarning() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured so the load warning can be found.
        System.setErr(new PrintStream(log, true));
        Grid grid = new Grid();
        ChaosticCraftingBridgeBlockEntity bridge = TestHost.formedCore(grid).get(0);
        ItemStack pattern = TestHost.encoded(PLANKS, 2, STICKS, 4);
        slots(bridge).insertItem(0, pattern, false);
        slots(bridge).insertItem(9, new ItemStack(Items.STICK, 5), false);
        // A single pending output of 200 sticks, which must still count as one pending entry after
        // loading.
        bridge.stagePendingOutput(IBigItemStack.of(Items.STICK, Amount.of(200)));
        // The job targets this bridge directly, so its logic is running at the moment of saving.
        assertTrue(CraftingServiceMixinTest.submit(grid, bridge).successful());

        Level level = new Level(false);
        // The tag saved with its id is loaded into a fresh level at the same position and block
        // state.
        level.loadBlock(bridge.m_58899_(), bridge.getBlockState(), bridge.saveWithId());
        var loaded = (ChaosticCraftingBridgeBlockEntity) level.m_7702_(bridge.m_58899_());

        assertTrue(ItemStack.m_150942_(pattern, slots(loaded).getStackInSlot(0)));
        assertEquals(1, loaded.getAvailablePatterns().size());
        assertEquals(5, slots(loaded).getStackInSlot(9).m_41613_());
        // The loaded bridge still reports busy, while its job logic restarts in IDLE.
        assertTrue(loaded.isBusy());
        assertEquals(1, loaded.getPendingOutputCount());
        assertTrue(loaded.isPrimaryCpu());
        assertEquals(TestHost.CORE, loaded.getControllerPos());
        assertEquals(ChaosticGodCoreLogic.State.IDLE, loaded.getGodCoreLogic().getState());
        assertTrue(log.toString().contains("Job state found on load"));
    }

    @Test
    void aLinkKeepsItsIdAndFlags() {
        Grid grid = new Grid();
        // 2 planks cover the single run, so one tick finishes the job before the link is written.
        TestHost.stock(grid, PLANKS, 2);
        ChaosticCraftingBridgeBlockEntity bridge = TestHost.formedCore(grid).get(0);
        var link = (ChaosticCraftingLink) CraftingServiceMixinTest.submit(grid, bridge).link();
        bridge.m_58904_().tick();
        CompoundTag tag = new CompoundTag();
        link.writeToNBT(tag);

        // The NBT constructor must restore the crafting id together with the done and cancelled
        // flags.
        ChaosticCraftingLink loaded = new ChaosticCraftingLink(tag);
        assertEquals(link.getCraftingID(), loaded.getCraftingID());
        assertTrue(loaded.isDone());
        assertFalse(loaded.isCanceled());
    }
}
