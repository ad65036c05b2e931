/*
 * Checks the multiblock core itself. A controller surrounded by 26 bridges forms on a level tick,
 * gives every bridge one shared crafting network, and comes apart when a bridge is removed. The
 * tests also reload a formed core into a new level and exercise the network's item buffer
 * directly.
 */
package com.melvolix;

import static com.melvolix.TestHost.CORE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvolix.bridge.ChaosticCraftingBridgeBlockEntity;
import com.melvolix.multiblock.ChaosticCraftingControllerBlockEntity;
import com.multiblocksystem.api.amount.Amount;
import com.multiblocksystem.api.amount.IBigItemStack;
import com.multiblocksystem.api.storage.IItemStorage;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CraftingCoreTest {

    @BeforeAll
    static void load() throws Exception {
        TestHost.load();
    }

    @Test
    void theCoreFormsWiresItsBridgesAndUnwiresWhenBroken() {
        Level level = new Level(false);
        // buildCore only places the blocks; the core forms on the level.tick() that follows.
        List<ChaosticCraftingBridgeBlockEntity> bridges = TestHost.buildCore(level, CORE);
        var controller = (ChaosticCraftingControllerBlockEntity) level.m_7702_(CORE);
        level.tick();

        assertTrue(controller.isFormed());
        assertEquals(26, controller.getAttachedBridges().size());
        // Every bridge shares the controller's network object and controller position. Only the
        // first bridge placed is the primary CPU.
        for (ChaosticCraftingBridgeBlockEntity bridge : bridges) {
            assertSame(controller.getCraftingNetwork(), bridge.getMultiBlockNetwork());
            assertEquals(CORE, bridge.getControllerPos());
            assertEquals(bridge == bridges.get(0), bridge.isPrimaryCpu());
        }

        // Removing a bridge detaches it at once, taking the count from 26 to 25. The controller
        // stays formed until the next tick, which detaches every bridge and clears their
        // controller position.
        level.removeBlock(bridges.get(5).m_58899_());
        assertEquals(25, controller.getAttachedBridges().size());
        level.tick();
        assertFalse(controller.isFormed());
        assertTrue(controller.getAttachedBridges().isEmpty());
        assertNull(bridges.get(0).getControllerPos());
    }

    @Test
    void aCoreSavedAsFormedRewiresOnItsFirstTickAfterLoading() {
        Level level = new Level(false);
        TestHost.buildCore(level, CORE);
        level.tick();
        // Each block state and saved tag is copied into a fresh level, so the controller there has
        // only its saved WasFormed flag to go on.
        Level loaded = new Level(false);
        for (BlockPos pos : BlockPos.m_121940_(CORE.m_7918_(-1, -1, -1), CORE.m_7918_(1, 1, 1))) {
            loaded.loadBlock(pos, level.getBlockState(pos), level.m_7702_(pos).saveWithId());
        }
        var controller = (ChaosticCraftingControllerBlockEntity) loaded.m_7702_(CORE);
        assertTrue(controller.saveWithId().m_128471_("WasFormed"));

        // The first tick of the loaded level rewires all 26 bridges, including the far corner
        // bridge checked below.
        loaded.tick();
        assertEquals(26, controller.getAttachedBridges().size());
        var bridge = (ChaosticCraftingBridgeBlockEntity) loaded.m_7702_(CORE.m_7918_(1, 1, 1));
        assertSame(controller.getCraftingNetwork(), bridge.getMultiBlockNetwork());
    }

    @Test
    void theBufferGivesWhatItHoldsDropsAnItemAtZeroAndTransfersOnlyWhatItHoldsForAllInputs() {
        Level level = new Level(false);
        TestHost.buildCore(level, CORE);
        level.tick();
        var network = ((ChaosticCraftingControllerBlockEntity) level.m_7702_(CORE)).getCraftingNetwork();
        IItemStorage buffer = network.getAllItemStorage();
        // Starting from 10 sticks, taking 4 leaves 6. Asking for 20 returns only the 6 held, and a
        // further extract at zero yields an empty stack.
        buffer.insert(IBigItemStack.of(Items.STICK, Amount.of(10)), false);

        assertEquals(Amount.of(4), buffer.extract(Items.STICK, Amount.of(4), false).getCount());
        assertEquals(Amount.of(6), buffer.getCount(Items.STICK));
        assertEquals(Amount.of(6), buffer.extract(Items.STICK, Amount.of(20), false).getCount());
        assertEquals(Amount.ZERO, buffer.getCount(Items.STICK));
        assertTrue(buffer.extract(Items.STICK, Amount.of(1), false).isEmpty());

        // Two inputs of 4 sticks need 8 while the buffer holds 6. processTransfer fails and takes
        // nothing, even though either input alone would fit.
        IBigItemStack four = IBigItemStack.of(Items.STICK, Amount.of(4));
        buffer.insert(IBigItemStack.of(Items.STICK, Amount.of(6)), false);
        assertFalse(network.processTransfer(List.of(four, four), List.of(IBigItemStack.of(Items.OAK_PLANKS, Amount.of(1)))));
        assertEquals(Amount.of(6), buffer.getCount(Items.STICK));
    }
}
