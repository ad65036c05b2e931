/*
 * When MultiBlockSystem rejects the mod's controller behaviour, loading must log the failure,
 * still reach client setup, and leave no crafting_core structure registered.
 */
package com.melvolix;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvolix.multiblock.ChaosticCraftingCoreBehavior;
import com.multiblocksystem.api.registration.MultiBlockRegistry;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class LoadWithFailingMultiBlockSystemTest {

    @Test
    void aFailingRegistrationIsLoggedAndLoadingGoesOn() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured before loading so the failure and setup lines can be found.
        System.setErr(new PrintStream(log, true));
        // The controller block already has a behaviour, so MultiBlockSystem refuses the mod's.
        MultiBlockRegistry.registerAsController(new ResourceLocation("melvolix", "crafting_controller"),
                new ChaosticCraftingCoreBehavior());

        TestHost.load();

        assertTrue(log.toString().contains("[MelvoLix] Failed to register MultiBlockSystem"));
        assertTrue(log.toString().contains("[MelvoLix] Client setup"));
        assertNull(MultiBlockRegistry.getStructure(new ResourceLocation("melvolix", "crafting_core")));
    }
}
