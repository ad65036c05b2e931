/*
 * Registers the crafting core with the multiblock system. ChaosticCraftingCoreBehavior becomes the
 * controller behavior for the crafting_controller block, and a 3×3×3 pattern is registered under
 * crafting_core, the same id the behavior reports and the controller entity uses for its network.
 */
package com.melvolix.compat;

import com.melvolix.MelvoLix;
import com.melvolix.multiblock.ChaosticCraftingCoreBehavior;
import com.multiblocksystem.api.registration.MultiBlockRegistry;
import com.multiblocksystem.api.registration.StructureDefinition;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class MBSCompat {

    public static void registerMBS() {
        MultiBlockRegistry.registerAsController(
                new ResourceLocation("melvolix", "crafting_controller"),
                new ChaosticCraftingCoreBehavior());

        // The pattern has three layers of three rows each. Every cell is B except the centre of
        // the middle layer, so 26 bridge blocks surround one controller; the trailing 'C' marks
        // that controller cell.
        var structure = StructureDefinition.fromPattern(
                List.of(
                        new String[]{"BBB", "BBB", "BBB"},
                        new String[]{"BBB", "BCB", "BBB"},
                        new String[]{"BBB", "BBB", "BBB"}
                ),
                Map.of(
                        'B', MelvoLix.CRAFTING_BRIDGE.get().m_49966_(),
                        'C', MelvoLix.CRAFTING_CONTROLLER.get().m_49966_()
                ),
                'C'
        );

        MultiBlockRegistry.registerStructure(
                new ResourceLocation("melvolix", "crafting_core"),
                structure,
                null);

        MelvoLix.LOGGER.info("[MelvoLix] MBS registered: controller + 3×3×3 structure");
    }

}
