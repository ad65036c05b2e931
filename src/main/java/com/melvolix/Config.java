package com.melvolix;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The mod's COMMON config, registered by MelvoLix. It holds no values yet.
 */
public class Config {

    public static final ForgeConfigSpec SPEC = new ForgeConfigSpec.Builder().build();
}
