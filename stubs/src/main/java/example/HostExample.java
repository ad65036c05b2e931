// The start of the mod here: the host's part, played by the stand-ins. It loads the mods as the
// game's loader does, builds the crafting core in a server level, joins it to an AE2 grid, and
// runs a crafting job on it, printing what each step returned. It names no class of the mod.
package example;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.blockentity.grid.AENetworkBlockEntity;
import appeng.crafting.CraftingPlan;
import appeng.me.Grid;
import com.multiblocksystem.AbstractMultiBlockController;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fml.loading.StandInLoader;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

public final class HostExample {

    public static void main(String[] args) throws Exception {
        // 1. The game's loader loads the mods, the mixins woven in.
        StandInLoader.load(Dist.CLIENT);
        Block bridge = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("melvolix", "crafting_bridge"));
        Block controller = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("melvolix", "crafting_controller"));

        // 2. A server level with 26 bridges round a controller, ticked until the core forms.
        Level level = StandInLoader.startServer();
        BlockPos core = new BlockPos(0, 64, 0);
        List<AENetworkBlockEntity> bridges = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(core.m_7918_(-1, -1, -1), core.m_7918_(1, 1, 1))) {
            level.setBlock(pos, (pos.equals(core) ? controller : bridge).m_49966_());
            if (!pos.equals(core)) {
                bridges.add((AENetworkBlockEntity) level.m_7702_(pos));
            }
        }
        AbstractMultiBlockController coreController = (AbstractMultiBlockController) level.m_7702_(core);
        for (int tick = 1; !coreController.isFormed(); tick++) {
            level.tick();
            System.out.println("tick " + tick + ": core formed = " + coreController.isFormed());
        }

        // 3. The bridges join an AE2 grid holding planks; a pattern goes into the first bridge.
        Grid grid = new Grid();
        AEItemKey planks = AEItemKey.of(Items.OAK_PLANKS);
        AEItemKey sticks = AEItemKey.of(Items.STICK);
        grid.getStorageService().getInventory().insert(planks, 64, Actionable.MODULATE, IActionSource.empty());
        bridges.forEach(be -> grid.addNode(be.getMainNode().getNode()));
        ItemStack pattern = PatternDetailsHelper.encodeProcessingPattern(
                new GenericStack[] { new GenericStack(planks, 2) }, new GenericStack[] { new GenericStack(sticks, 4) });
        IItemHandler slots = bridges.get(0).getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElseThrow();
        System.out.println("pattern inserted, left over: " + slots.insertItem(0, pattern, false));
        List<IPatternDetails> patterns = grid.getCraftingService().getCraftingFor(sticks);
        System.out.println("grid can craft sticks with: " + patterns);

        // 4. The grid's CPUs, and a job of 5 runs of the pattern, ticked until it is done.
        for (ICraftingCPU cpu : grid.getCraftingService().getCpus()) {
            System.out.println("CPU: " + cpu.m_7755_().getString() + " busy = " + cpu.isBusy());
        }
        KeyCounter used = new KeyCounter();
        used.add(planks, 10);
        KeyCounter emitted = new KeyCounter();
        emitted.add(sticks, 20);
        System.out.println("storage before: " + grid.getStorageService().getInventory().getAvailableStacks());
        ICraftingSubmitResult result = grid.getCraftingService().submitJob(
                new CraftingPlan(Map.of(patterns.get(0), 5L), used, emitted), null, null, false, IActionSource.empty());
        System.out.println("submit: successful = " + result.successful() + ", error = " + result.errorCode());
        ICraftingCPU cpu = grid.getCraftingService().getCpus().iterator().next();
        System.out.println("job status: " + cpu.getJobStatus());
        for (int tick = 1; cpu.isBusy(); tick++) {
            level.tick();
            System.out.println("tick " + tick + ": busy = " + cpu.isBusy() + ", link done = " + result.link().isDone());
        }
        System.out.println("storage after: " + grid.getStorageService().getInventory().getAvailableStacks());
    }
}
