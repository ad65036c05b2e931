// Stand-in for AE2: a processing pattern. Each input accepts one unit of its key, taken as
// many times as its amount.
package appeng.crafting.pattern;

import java.util.Arrays;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.GenericStack;

public record AEProcessingPattern(GenericStack[] inputs, GenericStack[] outputs) implements IPatternDetails {

    @Override
    public IInput[] getInputs() {
        return Arrays.stream(inputs).map(input -> new IInput() {
            @Override
            public GenericStack[] getPossibleInputs() {
                return new GenericStack[] { new GenericStack(input.what(), 1) };
            }

            @Override
            public long getMultiplier() {
                return input.amount();
            }
        }).toArray(IInput[]::new);
    }

    @Override
    public GenericStack[] getOutputs() {
        return outputs;
    }

    @Override
    public String toString() {
        return Arrays.toString(inputs) + " -> " + Arrays.toString(outputs);
    }
}
