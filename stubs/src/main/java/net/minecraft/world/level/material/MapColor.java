// Stand-in for the game (Minecraft 1.20.1): the colour a block shows on maps.
package net.minecraft.world.level.material;

public final class MapColor {

    public static final MapColor f_283906_ = new MapColor();
    public static final MapColor f_283757_ = new MapColor();
}
