// Stand-in for MultiBlockSystem: a multiblock structure given as layers of rows of characters, each
// character standing for a block. Layers go up, rows go along z, characters along x; a character
// not in the key matches anything.
package com.multiblocksystem.api.registration;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class StructureDefinition {

    private final List<String[]> layers;
    private final Map<Character, BlockState> key;
    private final BlockPos controllerOffset;

    private StructureDefinition(List<String[]> layers, Map<Character, BlockState> key, BlockPos controllerOffset) {
        this.layers = layers;
        this.key = key;
        this.controllerOffset = controllerOffset;
    }

    public static StructureDefinition fromPattern(List<String[]> layers, Map<Character, BlockState> key, char controllerChar) {
        for (int y = 0; y < layers.size(); y++) {
            for (int z = 0; z < layers.get(y).length; z++) {
                int x = layers.get(y)[z].indexOf(controllerChar);
                if (x >= 0) {
                    return new StructureDefinition(layers, key, new BlockPos(x, y, z));
                }
            }
        }
        throw new IllegalArgumentException("No controller '" + controllerChar + "' in the pattern");
    }

    /** Whether the blocks around the controller match the pattern, the controller at its place. */
    public boolean matches(Level level, BlockPos controllerPos) {
        BlockPos origin = controllerPos.m_7918_(-controllerOffset.x(), -controllerOffset.y(), -controllerOffset.z());
        for (int y = 0; y < layers.size(); y++) {
            for (int z = 0; z < layers.get(y).length; z++) {
                String row = layers.get(y)[z];
                for (int x = 0; x < row.length(); x++) {
                    BlockState expected = key.get(row.charAt(x));
                    if (expected != null && !level.getBlockState(origin.m_7918_(x, y, z)).m_60713_(expected.m_60734_())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
