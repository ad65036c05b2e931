// Stand-in for the game (Minecraft 1.20.1): a block position.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public record BlockPos(int x, int y, int z) {

    private static final int BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    /** Every position in the box between two corners, both included. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        List<BlockPos> all = new ArrayList<>();
        for (int i = Math.min(a.x, b.x); i <= Math.max(a.x, b.x); i++) {
            for (int j = Math.min(a.y, b.y); j <= Math.max(a.y, b.y); j++) {
                for (int k = Math.min(a.z, b.z); k <= Math.max(a.z, b.z); k++) {
                    all.add(new BlockPos(i, j, k));
                }
            }
        }
        return all;
    }

    /** Packs x and z in 26 bits each and y in 12 bits. */
    public long m_121878_() {
        long mask = (1L << BITS) - 1;
        return ((x & mask) << (BITS + Y_BITS)) | ((z & mask) << Y_BITS) | (y & ((1L << Y_BITS) - 1));
    }

    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed << (64 - BITS - BITS - Y_BITS) >> (64 - BITS));
        int z = (int) (packed << (64 - BITS - Y_BITS) >> (64 - BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }
}
