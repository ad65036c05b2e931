// Stand-in for Forge's mod loader. It does what the game's loader does for the mods on the class
// path, in order: finds them by their META-INF/mods.toml, boots Mixin with their containers,
// constructs each @Mod class with its own mod bus, registers its @Mod.EventBusSubscriber classes
// for the running side, fills the registries, runs common and client setup, and builds the
// creative tabs. startServer posts ServerStartingEvent and hands out a server level.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class StandInLoader {

    /**
     * Only a modId line inside a [[mods]] section with a double-quoted value is found; Forge
     * parses the whole file as TOML.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    private static final List<CreativeModeTab> SORTED_TABS = new ArrayList<>();

    private StandInLoader() {}

    /** Loads every mod on the class path but the excluded ones, on the given side. */
    public static void load(Dist dist, String... excluded) throws Exception {
        ClassLoader classLoader = StandInLoader.class.getClassLoader();
        // Mods are handled in class-path order, where Forge sorts them by their declared
        // dependencies.
        Map<String, URI> containers = new LinkedHashMap<>();
        for (URL toml : Collections.list(classLoader.getResources("META-INF/mods.toml"))) {
            for (String modId : modIds(toml)) {
                if (!Arrays.asList(excluded).contains(modId)) {
                    containers.put(modId, containerOf(toml));
                }
            }
        }
        ModList.set(new ModList(containers.keySet()));
        StandInLauncher.boot(new LinkedHashSet<>(containers.values()));
        // The game's own items and tabs are registered before any mod's.
        Items.f_41852_.asItem();
        CreativeModeTabs.f_256797_.location();

        for (Map.Entry<String, URI> mod : containers.entrySet()) {
            List<Class<?>> modClasses = new ArrayList<>();
            List<Class<?>> subscribers = new ArrayList<>();
            for (String className : annotatedClasses(Path.of(mod.getValue()))) {
                Class<?> type = Class.forName(className, false, classLoader);
                Mod annotation = type.getAnnotation(Mod.class);
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (annotation != null && annotation.value().equals(mod.getKey())) {
                    modClasses.add(type);
                } else if (subscriber != null && subscriber.modid().equals(mod.getKey())
                        && Arrays.asList(subscriber.value()).contains(dist)) {
                    subscribers.add(type);
                }
            }
            for (Class<?> modClass : modClasses) {
                IEventBus modBus = IEventBus.create();
                MOD_BUSES.add(modBus);
                FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
                ModLoadingContext.get().setActiveModId(mod.getKey());
                modClass.getConstructor().newInstance();
                for (Class<?> subscriber : subscribers) {
                    boolean modBusSubscriber = subscriber.getAnnotation(Mod.EventBusSubscriber.class).bus()
                            == Mod.EventBusSubscriber.Bus.MOD;
                    (modBusSubscriber ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
                }
            }
        }

        for (ForgeRegistry<?> registry : ForgeRegistries.ALL) {
            MOD_BUSES.forEach(bus -> bus.post(new RegisterEvent(registry)));
        }
        // Each mod's queued work runs right after its own setup and before the next mod's; Forge
        // runs setup for all mods in parallel and the queued work after all of them.
        for (IEventBus bus : MOD_BUSES) {
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            bus.post(setup);
            setup.runQueuedWork();
        }
        if (dist == Dist.CLIENT) {
            MOD_BUSES.forEach(bus -> bus.post(new FMLClientSetupEvent()));
        }
        buildCreativeTabs();
    }

    /** Each tab goes right after the last of the tabs it names as before it, else at the end. */
    private static void buildCreativeTabs() {
        ForgeRegistry<CreativeModeTab> tabs = ForgeRegistries.CREATIVE_MODE_TABS;
        for (CreativeModeTab tab : tabs.getValues()) {
            // Only tabs named as before are weighed, where Forge's sort also honours tabs named
            // after; a named tab not yet placed gives indexOf -1 plus 1, so index 0.
            int index = tab.getTabsBefore().stream()
                    .mapToInt(key -> SORTED_TABS.indexOf(tabs.getValue(key.location())) + 1)
                    .max().orElse(SORTED_TABS.size());
            SORTED_TABS.add(index, tab);
        }
        for (CreativeModeTab tab : SORTED_TABS) {
            tab.buildContents();
            ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.f_279569_, tabs.getKey(tab));
            MOD_BUSES.forEach(bus -> bus.post(new BuildCreativeModeTabContentsEvent(key, tab)));
        }
    }

    public static List<CreativeModeTab> getSortedTabs() {
        return SORTED_TABS;
    }

    /** Starts a server: posts ServerStartingEvent on the game's bus and returns its level. */
    public static Level startServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        return new Level(false);
    }

    /** The mod ids of the [[mods]] sections of a mods.toml. */
    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        boolean inMods = false;
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.trim().startsWith("[")) {
                    inMods = line.trim().equals("[[mods]]");
                }
                Matcher matcher = MOD_ID.matcher(line);
                if (inMods && matcher.find()) {
                    ids.add(matcher.group(1));
                }
            }
        }
        return ids;
    }

    /** The jar or directory a resource lies in. */
    private static URI containerOf(URL resource) throws URISyntaxException {
        String url = resource.toString().substring(0, resource.toString().length() - "META-INF/mods.toml".length());
        return new URI(url.startsWith("jar:") ? url.substring(4, url.length() - 2) : url);
    }

    /** Classes of a container that carry @Mod or @Mod.EventBusSubscriber, read without loading them. */
    private static List<String> annotatedClasses(Path container) throws IOException {
        List<String> found = new ArrayList<>();
        if (Files.isDirectory(container)) {
            try (var files = Files.walk(container)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    readAnnotations(Files.readAllBytes(file), found);
                }
            }
        } else {
            try (JarFile jar = new JarFile(container.toFile())) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        readAnnotations(jar.getInputStream(entry).readAllBytes(), found);
                    }
                }
            }
        }
        return found;
    }

    private static void readAnnotations(byte[] bytes, List<String> found) {
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                String name = reader.getClassName().replace('/', '.');
                if ((descriptor.equals(MOD) || descriptor.equals(SUBSCRIBER)) && !found.contains(name)) {
                    found.add(name);
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
