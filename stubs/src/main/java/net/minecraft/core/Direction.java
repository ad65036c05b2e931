// Stand-in for the game (Minecraft 1.20.1): a side of a block. Nothing reads a side here.
package net.minecraft.core;

public enum Direction {
}
