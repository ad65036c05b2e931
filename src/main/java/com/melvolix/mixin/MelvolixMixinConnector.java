/*
 * Adds the melvolix.mixins.json mixin configuration when Mixin calls this connector's connect().
 */
package com.melvolix.mixin;

import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.connect.IMixinConnector;

@SuppressWarnings("UnstableApiUsage")
public class MelvolixMixinConnector implements IMixinConnector {
    @Override
    public void connect() {
        Mixins.addConfiguration("melvolix.mixins.json");
    }
}
