// Stand-in for the game's launcher: a Java agent that, once Mixin is booted, passes every class
// loaded by a class loader of the program through the Mixin transformer.
package net.minecraftforge.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URI;
import java.security.ProtectionDomain;
import java.util.Collection;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleURI;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class StandInLauncher implements ClassFileTransformer {

    private static volatile IMixinTransformer transformer;
    private static final ThreadLocal<Boolean> TRANSFORMING = ThreadLocal.withInitial(() -> false);

    private StandInLauncher() {}

    public static void premain(String args, Instrumentation instrumentation) {
        instrumentation.addTransformer(new StandInLauncher());
    }

    /**
     * Boots Mixin and adds each mod container, whose manifest names its mixin configs and its
     * mixin connector; the connectors run, and mixins apply from then on.
     */
    public static synchronized void boot(Collection<URI> containers) {
        if (transformer != null) {
            return;
        }
        MixinBootstrap.init();
        for (URI container : containers) {
            MixinBootstrap.getPlatform().addContainer(new ContainerHandleURI(container));
        }
        MixinBootstrap.getPlatform().inject();
        StandInMixinService.enterDefaultPhase();
        transformer = StandInMixinService.createTransformer();
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                            ProtectionDomain domain, byte[] bytes) {
        IMixinTransformer active = transformer;
        if (active == null || loader == null || redefined != null || TRANSFORMING.get()) {
            return null;
        }
        TRANSFORMING.set(true);
        try {
            String className = name.replace('/', '.');
            byte[] result = active.transformClassBytes(className, className, bytes);
            return result == bytes ? null : result;
        } catch (Throwable t) {
            t.printStackTrace();
            throw t;
        } finally {
            TRANSFORMING.set(false);
        }
    }
}
