/*
 * Loads the mod on the client side, starts a server, and checks what loading leaves behind. That
 * covers the log lines, registry entries for both blocks with their items and block entity types,
 * the creative tab, the single COMMON config, and the MultiBlockSystem controller and structure.
 * Standard error is redirected into LOG before loading so that lines written during startup can be
 * searched afterwards.
 */
package com.melvolix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvolix.multiblock.ChaosticCraftingCoreBehavior;
import com.multiblocksystem.api.registration.MultiBlockRegistry;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.StandInLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoadModTest {

    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    @BeforeAll
    static void load() throws Exception {
        // Autoflush is on, so each printed line is in LOG before the tests read it.
        System.setErr(new PrintStream(LOG, true));
        TestHost.load();
        StandInLoader.startServer();
    }

    @Test
    void loadingRegistersTheEntriesTheConfigAndTheHandlers() {
        // Each expected line must appear with the [MelvoLix] prefix; the line text doubles as the
        // failure message.
        for (String line : List.of("Mixin config registered", "Common setup complete", "Client setup", "Server starting")) {
            assertTrue(LOG.toString().contains("[MelvoLix] " + line), line);
        }
        ResourceLocation bridge = new ResourceLocation("melvolix", "crafting_bridge");
        ResourceLocation controller = new ResourceLocation("melvolix", "crafting_controller");
        // assertSame requires the registry to hold the very instances MelvoLix keeps, not merely
        // equal ones.
        assertSame(MelvoLix.CRAFTING_BRIDGE.get(), ForgeRegistries.BLOCKS.getValue(bridge));
        assertSame(MelvoLix.CRAFTING_CONTROLLER.get(), ForgeRegistries.BLOCKS.getValue(controller));
        assertSame(MelvoLix.CRAFTING_BRIDGE_ITEM.get(), ForgeRegistries.ITEMS.getValue(bridge));
        assertSame(MelvoLix.CRAFTING_CONTROLLER_ITEM.get(), ForgeRegistries.ITEMS.getValue(controller));
        assertSame(MelvoLix.BRIDGE_BLOCK_ENTITY.get(), ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(bridge));
        assertSame(MelvoLix.CONTROLLER_BLOCK_ENTITY.get(), ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(controller));
        assertSame(MelvoLix.MELVOLIX_TAB.get(),
                ForgeRegistries.CREATIVE_MODE_TABS.getValue(new ResourceLocation("melvolix", "melvolix_tab")));
        // Exactly one config is expected: COMMON, built from Config.SPEC under the mod id.
        assertEquals(List.of(new ModConfig(ModConfig.Type.COMMON, Config.SPEC, "melvolix")),
                ModLoadingContext.get().getConfigs());
    }

    @Test
    void theTabsShowBridgeThenController() {
        List<CreativeModeTab> tabs = StandInLoader.getSortedTabs();
        CreativeModeTab modTab = MelvoLix.MELVOLIX_TAB.get();
        CreativeModeTab before = ForgeRegistries.CREATIVE_MODE_TABS.getValue(CreativeModeTabs.f_256797_.location());
        CreativeModeTab other = ForgeRegistries.CREATIVE_MODE_TABS.getValue(CreativeModeTabs.f_257028_.location());
        List<Item> both = List.of(MelvoLix.CRAFTING_BRIDGE_ITEM.get(), MelvoLix.CRAFTING_CONTROLLER_ITEM.get());

        // The mod tab must sort after before, list the bridge item then the controller item, and
        // use the bridge as its icon. The other tab lists the same two items, while before lists
        // none.
        assertTrue(tabs.indexOf(modTab) > tabs.indexOf(before));
        assertEquals(both, modTab.getDisplayItems().stream().map(ItemStack::m_41720_).toList());
        assertSame(both.get(0), modTab.getIconItem().m_41720_());
        assertEquals(both, other.getDisplayItems().stream().map(ItemStack::m_41720_).toList());
        assertTrue(before.getDisplayItems().isEmpty());
    }

    @Test
    void commonSetupRegistersTheControllerAndItsStructure() {
        // Common setup must have registered a ChaosticCraftingCoreBehavior for the controller id
        // and a structure called crafting_core.
        assertInstanceOf(ChaosticCraftingCoreBehavior.class,
                MultiBlockRegistry.getController(new ResourceLocation("melvolix", "crafting_controller")));
        assertNotNull(MultiBlockRegistry.getStructure(new ResourceLocation("melvolix", "crafting_core")));
    }
}
