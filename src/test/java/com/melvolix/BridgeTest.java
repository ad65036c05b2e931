/*
 * Exercises the crafting bridge block entity as seen from an AE2 grid. Patterns put into its item
 * handler are offered to the grid's crafting service. pushPattern takes inputs from grid storage
 * and hands them to the multiblock network. Crafted items move from the network buffer into output
 * slots on level ticks. Most tests build a formed core with TestHost.formedCore and use its first
 * bridge. Ticking the bridge's level is what moves buffered items and pending outputs, so every
 * assertion made after a tick depends on that order.
 */
package com.melvolix;

import static com.melvolix.TestHost.CORE;
import static com.melvolix.TestHost.IRON;
import static com.melvolix.TestHost.PLANKS;
import static com.melvolix.TestHost.STICKS;
import static com.melvolix.TestHost.counter;
import static com.melvolix.TestHost.slots;
import static com.melvolix.TestHost.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.me.Grid;

import com.melvolix.api.ChaosticCraftingContext;
import com.melvolix.bridge.ChaosticCraftingBridgeBlockEntity;
import com.multiblocksystem.api.amount.Amount;
import com.multiblocksystem.api.amount.IBigItemStack;
import com.multiblocksystem.api.network.IMultiBlockNetwork;
import com.multiblocksystem.api.storage.IItemStorage;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.IItemHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BridgeTest {

    @BeforeAll
    static void load() throws Exception {
        // Loads the mod through TestHost once, before any test in the class runs.
        TestHost.load();
    }

    @Test
    void patternsInsertedThroughTheItemHandlerAreDecodedAndOffered() {
        Grid grid = new Grid();
        // The first bridge placed is the one CraftingCoreTest expects to be the primary CPU, and
        // formedCore has already joined it to this grid.
        ChaosticCraftingBridgeBlockEntity bridge = TestHost.formedCore(grid).get(0);
        IItemHandler slots = slots(bridge);
        // An encoded processing pattern of 2 planks to 4 sticks goes into slot 0 and a plain stick
        // into slot 1. Only the encoded one counts as a pattern, so the size checked below is 1.
        slots.insertItem(0, TestHost.encoded(PLANKS, 2, STICKS, 4), false);
        slots.insertItem(1, new ItemStack(Items.STICK), false);

        assertEquals(1, bridge.getAvailablePatterns().size());
        // The crafting service must report the same pattern list for sticks, so patterns placed in
        // the slots reach the grid with no further call from the test.
        assertEquals(bridge.getAvailablePatterns(), grid.getCraftingService().getCraftingFor(STICKS));
        assertTrue(slots.extractItem(0, 1, false).m_41619_());
        // Slot 9 takes ordinary items as output, and the assertion expects 5 from extracting the
        // five sticks put there.
        slots.insertItem(9, new ItemStack(Items.STICK, 5), false);
        assertEquals(5, slots.extractItem(9, 5, false).m_41613_());
    }

    @Test
    void aPushedPatternTurnsGridInputsIntoOutputs() {
        Grid grid = new Grid();
        // Ten planks are stocked and the pattern needs 2, so one accepted push should leave 8.
        TestHost.stock(grid, PLANKS, 10);
        ChaosticCraftingBridgeBlockEntity bridge = TestHost.formedCore(grid).get(0);

        // The push draws the 2 planks from grid storage itself, as the drop from 10 to 8 shows.
        assertTrue(bridge.pushPattern(TestHost.pattern(PLANKS, 2, STICKS, 1), new KeyCounter[] { counter(PLANKS, 2) }));
        assertEquals(8, stored(grid, PLANKS));
        // One tick of the level runs the transfer and moves the single crafted stick into output
        // slot 9.
        bridge.m_58904_().tick();

        assertEquals(1, slots(bridge).getStackInSlot(9).m_41613_());
        IItemStorage buffer = bridge.getMultiBlockNetwork().getAllItemStorage();
        // Adding the two counts checks in one assertion that neither planks nor sticks remain in
        // the network buffer after the tick.
        assertEquals(Amount.ZERO, buffer.getCount(Items.OAK_PLANKS).add(buffer.getCount(Items.STICK)));
        assertFalse(bridge.isBusy());
    }

    @Test
    void aPushIsRefusedInAContextWithoutItemInputsWhenShortWhileBusyAndWithoutNetwork() {
        Grid grid = new Grid();
        TestHost.stock(grid, PLANKS, 10);
        ChaosticCraftingBridgeBlockEntity bridge = TestHost.formedCore(grid).get(0);
        IPatternDetails pattern = TestHost.pattern(PLANKS, 2, STICKS, 1);
        KeyCounter[] inputs = { counter(PLANKS, 2) };

        // Inside an active ChaosticCraftingContext the push is refused even with valid inputs. The
        // finally block deactivates the context so that it cannot leak into the later pushes.
        ChaosticCraftingContext.activate();
        try {
            assertFalse(bridge.pushPattern(pattern, inputs));
        } finally {
            ChaosticCraftingContext.deactivate();
        }
        // An empty KeyCounter is refused. So is an input list that also asks for 1 iron, which the
        // grid does not hold. Neither refusal may take planks, so storage stays at 10.
        assertFalse(bridge.pushPattern(pattern, new KeyCounter[] { new KeyCounter() }));
        assertFalse(bridge.pushPattern(pattern, new KeyCounter[] { counter(PLANKS, 2), counter(IRON, 1) }));
        assertEquals(10, stored(grid, PLANKS));
        // After a tick, the first valid push is accepted. The identical second push, made while
        // the bridge is still busy, is refused.
        bridge.m_58904_().tick();
        assertTrue(bridge.pushPattern(pattern, inputs));
        assertFalse(bridge.pushPattern(pattern, inputs));

        // A bridge placed alone in another level has no core network, so its push fails even
        // though it joins the stocked grid. Storage stays at 8 from the single accepted push
        // above.
        ChaosticCraftingBridgeBlockEntity lone = TestHost.placeBridge(new Level(false), CORE);
        grid.addNode(lone.getMainNode().getNode());
        assertFalse(lone.pushPattern(pattern, inputs));
        assertEquals(8, stored(grid, PLANKS));
    }

    @Test
    void aPushTakesTheSumOfItsInputsAndReturnsThemWhenTheNetworkRefuses() {
        Grid grid = new Grid();
        TestHost.stock(grid, PLANKS, 10);
        ChaosticCraftingBridgeBlockEntity bridge = TestHost.formedCore(grid).get(0);
        // Keeps the real buffer so the replacement network still reports storage, while
        // processTransfer answers from the test's flag.
        IItemStorage buffer = bridge.getMultiBlockNetwork().getAllItemStorage();
        // A one-element array lets the anonymous network read a flag that the test changes later.
        boolean[] accepts = { true };
        bridge.setMultiBlockNetwork(new IMultiBlockNetwork() {
            public IItemStorage getAllItemStorage() {
                return buffer;
            }

            public boolean processTransfer(List<IBigItemStack> inputs, List<IBigItemStack> outputs) {
                return accepts[0];
            }
        });
        IPatternDetails pattern = TestHost.pattern(PLANKS, 12, STICKS, 1);

        // Two counters of 6 planks sum to the 12 the pattern needs, but the grid holds only 10.
        // The push therefore fails, even though either counter alone would fit.
        assertFalse(bridge.pushPattern(pattern, new KeyCounter[] { counter(PLANKS, 6), counter(PLANKS, 6) }));
        // With the network now refusing transfers, a push of 2 planks the grid can cover still
        // fails. The planks must come back, leaving 10 in storage and none in the buffer.
        accepts[0] = false;
        bridge.m_58904_().tick();
        assertFalse(bridge.pushPattern(pattern, new KeyCounter[] { counter(PLANKS, 2) }));
        assertEquals(10, stored(grid, PLANKS));
        assertEquals(Amount.ZERO, buffer.getCount(Items.OAK_PLANKS));
    }

    @Test
    void craftedItemsWithoutANetworkGoToTheFirstOutputSlotThatFitsThemWhole() {
        // A bridge with no core has no network, so crafted items go straight into its output
        // slots.
        ChaosticCraftingBridgeBlockEntity bridge = TestHost.placeBridge(new Level(false), CORE);
        IItemHandler slots = slots(bridge);

        // In SIMULATE the call returns 100 and leaves slot 9 as it was.
        assertEquals(100, bridge.insertCraftedItems(null, STICKS, 100, Actionable.SIMULATE));
        assertTrue(slots.getStackInSlot(9).m_41619_());
        // In MODULATE only one full stack goes into slot 9 and the call returns 64. With slot 9
        // full, the next 10 sticks go whole into slot 10.
        assertEquals(64, bridge.insertCraftedItems(null, STICKS, 100, Actionable.MODULATE));
        assertEquals(10, bridge.insertCraftedItems(null, STICKS, 10, Actionable.MODULATE));
        assertEquals(10, slots.getStackInSlot(10).m_41613_());
        // Once slot 9 is emptied it is again the first slot that fits, so 5 sticks land there
        // rather than joining the 10 in slot 10.
        slots.extractItem(9, 64, false);
        assertEquals(5, bridge.insertCraftedItems(null, STICKS, 5, Actionable.MODULATE));
        assertEquals(5, slots.getStackInSlot(9).m_41613_());
    }

    @Test
    void craftedItemsWithANetworkPassThroughTheBufferToTheOutputSlotsWithTheirTagAStackAtATime() {
        ChaosticCraftingBridgeBlockEntity bridge = TestHost.formedCore(new Grid()).get(0);

        // With a network, the 3 sticks are first counted into the buffer. They reach slot 9 only
        // on the next tick, which also empties the buffer.
        assertEquals(3, bridge.insertCraftedItems(null, STICKS, 3, Actionable.MODULATE));
        assertEquals(Amount.of(3), bridge.getMultiBlockNetwork().getAllItemStorage().getCount(Items.STICK));
        bridge.m_58904_().tick();
        assertEquals(3, slots(bridge).getStackInSlot(9).m_41613_());
        assertEquals(Amount.ZERO, bridge.getMultiBlockNetwork().getAllItemStorage().getCount(Items.STICK));

        // A stick carrying a tag is a separate key from plain sticks. Its 100 items need two ticks
        // at one stack per tick: 64 go to slot 10 and 36 to slot 11, both keeping the tag, since
        // slot 9 holds the 3 plain sticks.
        ItemStack named = new ItemStack(Items.STICK);
        named.m_41751_(new CompoundTag());
        named.getTag().m_128359_("Name", "named");
        bridge.insertCraftedItems(null, AEItemKey.of(named), 100, Actionable.MODULATE);
        bridge.m_58904_().tick();
        bridge.m_58904_().tick();
        assertTrue(ItemStack.m_150942_(named, slots(bridge).getStackInSlot(10)));
        assertEquals(64, slots(bridge).getStackInSlot(10).m_41613_());
        assertEquals(36, slots(bridge).getStackInSlot(11).m_41613_());
    }

    @Test
    void aPendingOutputWaitsForTheBufferAndIsDroppedAfter200Polls() {
        ChaosticCraftingBridgeBlockEntity bridge = TestHost.formedCore(new Grid()).get(0);
        Level level = bridge.m_58904_();
        IBigItemStack stick = IBigItemStack.of(Items.STICK, Amount.of(1));
        // A staged output waits while the buffer lacks the stick. Once the stick is inserted into
        // the buffer, the next tick delivers it to slot 9.
        bridge.stagePendingOutput(stick);
        level.tick();
        bridge.getMultiBlockNetwork().getAllItemStorage().insert(stick, false);
        level.tick();
        assertEquals(1, slots(bridge).getStackInSlot(9).m_41613_());

        // A second staged stick never appears in the buffer. After 199 ticks it is still pending,
        // and the 200th tick drops it, taking the count from 1 to 0.
        bridge.stagePendingOutput(stick);
        for (int poll = 1; poll < 200; poll++) {
            level.tick();
        }
        assertEquals(1, bridge.getPendingOutputCount());
        level.tick();
        assertEquals(0, bridge.getPendingOutputCount());
    }
}
