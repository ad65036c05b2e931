// Stand-in for Forge: the shape of a mod's config file. Nothing here defines a value.
package net.minecraftforge.common;

public final class ForgeConfigSpec {

    public static final class Builder {
        public ForgeConfigSpec build() {
            return new ForgeConfigSpec();
        }
    }
}
