// Stand-in for AE2: encodes processing patterns of items into pattern item stacks, and
// decodes them again.
package appeng.api.crafting;

import java.util.Arrays;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.AppEng;
import appeng.crafting.pattern.AEProcessingPattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class PatternDetailsHelper {

    private PatternDetailsHelper() {}

    public static boolean isEncodedPattern(ItemStack stack) {
        // Only processing patterns count here; AE2 also decodes crafting, smithing and
        // stonecutting ones.
        return stack.m_41720_() == AppEng.PROCESSING_PATTERN.get() && stack.getTag() != null;
    }

    /** Null when the stack is no encoded pattern. */
    public static IPatternDetails decodePattern(ItemStack stack, Level level) {
        if (!isEncodedPattern(stack)) {
            return null;
        }
        return new AEProcessingPattern(read(stack.getTag().m_128437_("Inputs", 10)),
                read(stack.getTag().m_128437_("Outputs", 10)));
    }

    public static ItemStack encodeProcessingPattern(GenericStack[] inputs, GenericStack[] outputs) {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Inputs", write(inputs));
        tag.m_128365_("Outputs", write(outputs));
        ItemStack pattern = new ItemStack(AppEng.PROCESSING_PATTERN.get());
        pattern.m_41751_(tag);
        return pattern;
    }

    private static ListTag write(GenericStack[] stacks) {
        ListTag list = new ListTag();
        for (GenericStack stack : stacks) {
            // Keys are cast to item keys and null entries aren't skipped, unlike AE2, which
            // encodes fluids and sparse arrays.
            CompoundTag entry = ((AEItemKey) stack.what()).toStack(1).m_41739_(new CompoundTag());
            entry.m_128356_("Amount", stack.amount());
            list.add(entry);
        }
        return list;
    }

    private static GenericStack[] read(ListTag list) {
        GenericStack[] stacks = new GenericStack[list.size()];
        Arrays.setAll(stacks, i -> new GenericStack(AEItemKey.of(ItemStack.m_41712_(list.m_128728_(i))),
                list.m_128728_(i).m_128454_("Amount")));
        return stacks;
    }
}
