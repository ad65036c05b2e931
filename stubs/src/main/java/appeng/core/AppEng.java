// Stand-in for AE2: the ae2 mod, which the loader constructs; it registers the encoded
// pattern item.
package appeng.core;

import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("ae2")
public class AppEng {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ae2");
    public static final RegistryObject<Item> PROCESSING_PATTERN =
            ITEMS.register("processing_pattern", () -> new Item(new Item.Properties()));

    public AppEng() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
