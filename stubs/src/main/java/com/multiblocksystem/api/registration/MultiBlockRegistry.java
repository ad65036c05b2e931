// Stand-in for MultiBlockSystem: the controller behaviours, by controller block id, and the structures,
// by structure id.
package com.multiblocksystem.api.registration;

import java.util.HashMap;
import java.util.Map;

import com.multiblocksystem.api.behavior.ControllerBehavior;

import net.minecraft.resources.ResourceLocation;

public final class MultiBlockRegistry {

    private static final Map<ResourceLocation, ControllerBehavior> CONTROLLERS = new HashMap<>();
    private static final Map<ResourceLocation, StructureDefinition> STRUCTURES = new HashMap<>();

    private MultiBlockRegistry() {}

    /** A controller block takes one behaviour; a second is refused. */
    public static void registerAsController(ResourceLocation controllerBlockId, ControllerBehavior behavior) {
        if (CONTROLLERS.putIfAbsent(controllerBlockId, behavior) != null) {
            throw new IllegalStateException("Controller already registered: " + controllerBlockId);
        }
    }

    /** The options are not read here. */
    public static void registerStructure(ResourceLocation id, StructureDefinition structure, Object options) {
        STRUCTURES.put(id, structure);
    }

    public static ControllerBehavior getController(ResourceLocation controllerBlockId) {
        return CONTROLLERS.get(controllerBlockId);
    }

    public static StructureDefinition getStructure(ResourceLocation id) {
        return STRUCTURES.get(id);
    }
}
