/*
 * Loading with multiblocksystem excluded must register neither the controller behaviour nor the
 * crafting_core structure.
 */
package com.melvolix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.multiblocksystem.api.registration.MultiBlockRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

class LoadWithoutMultiBlockSystemTest {

    @Test
    void withoutMultiBlockSystemNothingIsRegisteredWithIt() throws Exception {
        // The argument is an excluded mod id, so ModList must then report that mod as not loaded.
        TestHost.load("multiblocksystem");

        assertFalse(ModList.get().isLoaded("multiblocksystem"));
        assertNull(MultiBlockRegistry.getController(new ResourceLocation("melvolix", "crafting_controller")));
        assertNull(MultiBlockRegistry.getStructure(new ResourceLocation("melvolix", "crafting_core")));
    }
}
