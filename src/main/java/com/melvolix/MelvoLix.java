/*
 * Registers the mod's two blocks, their block items, their block entity types and a creative tab
 * through deferred registers, and wires its lifecycle listeners. The constructor attaches every
 * register to the mod event bus, adds the mixin config and the common config spec, and hooks setup
 * and tab-filling listeners. During common setup, MultiBlockSystem compatibility is registered
 * only when that mod is loaded. Server-start and client-setup handlers only log.
 */
package com.melvolix;

import com.melvolix.bridge.ChaosticCraftingBridgeBlock;
import com.melvolix.bridge.ChaosticCraftingBridgeBlockEntity;
import com.melvolix.compat.MBSCompat;
import com.melvolix.multiblock.ChaosticCraftingControllerBlock;
import com.melvolix.multiblock.ChaosticCraftingControllerBlockEntity;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixins;

@Mod(MelvoLix.MODID)
public class MelvoLix {

    public static final String MODID = "melvolix";
    /**
     * Shared logger; ChaosticGodCoreLogic also writes its job messages through MelvoLix.LOGGER.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    // ── Registrations ────────────────────────────────────────────────────────

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    /**
     * Each deferred register only collects suppliers; nothing enters the game registries until the
     * constructor passes the register to the mod event bus.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, MODID);

    // ── Blocks ───────────────────────────────────────────────────────────────

    public static final RegistryObject<Block> CRAFTING_BRIDGE =
            BLOCKS.register("crafting_bridge", ChaosticCraftingBridgeBlock::new);
    /**
     * The item supplier calls CRAFTING_BRIDGE.get(), which works because Forge runs this supplier
     * during registry events, after the block registry is filled.
     */
    public static final RegistryObject<Item> CRAFTING_BRIDGE_ITEM =
            ITEMS.register("crafting_bridge",
                    () -> new BlockItem(CRAFTING_BRIDGE.get(), new Item.Properties()));

    /**
     * The ids "crafting_bridge" and "crafting_controller" each appear in several registries; an id
     * only has to be unique within one registry.
     */
    public static final RegistryObject<Block> CRAFTING_CONTROLLER =
            BLOCKS.register("crafting_controller", ChaosticCraftingControllerBlock::new);
    public static final RegistryObject<Item> CRAFTING_CONTROLLER_ITEM =
            ITEMS.register("crafting_controller",
                    () -> new BlockItem(CRAFTING_CONTROLLER.get(), new Item.Properties()));

    // ── Block entities ───────────────────────────────────────────────────────

    public static final RegistryObject<BlockEntityType<ChaosticCraftingBridgeBlockEntity>> BRIDGE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("crafting_bridge", () ->
                    BlockEntityType.Builder.m_155273_(
                            ChaosticCraftingBridgeBlockEntity::new,
                            CRAFTING_BRIDGE.get()
                    ).m_58966_(null));

    /**
     * Like the bridge type above, this type names a single valid block, CRAFTING_CONTROLLER, and
     * resolves it through get() only when the registry event runs.
     */
    public static final RegistryObject<BlockEntityType<ChaosticCraftingControllerBlockEntity>> CONTROLLER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("crafting_controller", () ->
                    BlockEntityType.Builder.m_155273_(
                            ChaosticCraftingControllerBlockEntity::new,
                            CRAFTING_CONTROLLER.get()
                    ).m_58966_(null));

    // ── Creative tab ─────────────────────────────────────────────────────────

    public static final RegistryObject<CreativeModeTab> MELVOLIX_TAB =
            CREATIVE_MODE_TABS.register("melvolix_tab", () ->
                    CreativeModeTab.builder()
                            .withTabsBefore(CreativeModeTabs.f_256797_)
                            .m_257737_(() -> CRAFTING_BRIDGE_ITEM.get().m_7968_())
                            .m_257501_((parameters, output) -> {
                            // The display lambda runs when the tab's contents are built and lists
                            // the bridge item and then the controller item; the tab icon is also
                            // built from the bridge item.
                            output.m_246326_(CRAFTING_BRIDGE_ITEM.get());
                            output.m_246326_(CRAFTING_CONTROLLER_ITEM.get());
                    })
                    .m_257652_()
            );

    // ── Constructor ──────────────────────────────────────────────────────────

    public MelvoLix() {
        // Register mixin config
        Mixins.addConfiguration("melvolix.mixins.json");
        // Mixin config is added before any bus wiring, as the first step of construction.
        LOGGER.info("[MelvoLix] Mixin config registered");

        // The mod bus carries lifecycle and registry events, while MinecraftForge.EVENT_BUS below
        // carries game events such as server start.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::addCreative);

        // The registers must join the mod bus here in the constructor; the registry events they
        // listen for fire after construction, and a register attached later would miss them.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        // Registering the instance rather than the class subscribes the non-static @SubscribeEvent
        // method onServerStarting.
        MinecraftForge.EVENT_BUS.register(this);
        // Config.SPEC is registered as a COMMON config, which loads on both client and server.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    // ── Setup ────────────────────────────────────────────────────────────────

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("[MelvoLix] Common setup starting");
        // enqueueWork defers the lambda to the main thread after the parallel setup phase, so the
        // "complete" message below can print before MBSCompat.registerMBS has run.
        event.enqueueWork(() -> {
            // MBSCompat is reached only when the mod list reports "multiblocksystem"; any
            // exception it throws is logged as a warning and setup carries on.
            if (ModList.get().isLoaded("multiblocksystem")) {
                try {
                    MBSCompat.registerMBS();
                } catch (Exception e) {
                    LOGGER.warn("[MelvoLix] Failed to register MultiBlockSystem", e);
                }
            }
        });
        LOGGER.info("[MelvoLix] Common setup complete");
    }


    /**
     * The event fires once for each tab being built, so the key check limits these two accept
     * calls to one tab.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // The items are also added to this existing tab, besides MELVOLIX_TAB.
        if (event.getTabKey() == CreativeModeTabs.f_257028_) {
            event.accept(CRAFTING_BRIDGE_ITEM);
            event.accept(CRAFTING_CONTROLLER_ITEM);
        }
    }

    /**
     * Subscribed through the instance registration in the constructor; it only logs.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("[MelvoLix] Server starting");
    }

    // ── Client setup ─────────────────────────────────────────────────────────

    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        /**
         * The enclosing class is subscribed to the mod bus for the client dist only, so this
         * handler never runs on a dedicated server.
         */
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            LOGGER.info("[MelvoLix] Client setup");
        }
    }
}
