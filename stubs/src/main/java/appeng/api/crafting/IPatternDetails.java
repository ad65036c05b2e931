// Stand-in for AE2: a decoded pattern: its inputs, each with the stacks it accepts and a
// multiplier, and its outputs.
package appeng.api.crafting;

import appeng.api.stacks.GenericStack;

public interface IPatternDetails {

    IInput[] getInputs();

    GenericStack[] getOutputs();

    interface IInput {

        GenericStack[] getPossibleInputs();

        /** How many of a possible input the pattern takes per run. */
        long getMultiplier();
    }
}
