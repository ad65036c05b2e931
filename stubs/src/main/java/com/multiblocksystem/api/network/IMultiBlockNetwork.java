// Stand-in for MultiBlockSystem: the network of a formed multiblock.
package com.multiblocksystem.api.network;

import java.util.List;

import com.multiblocksystem.api.amount.IBigItemStack;
import com.multiblocksystem.api.behavior.LinkRole;
import com.multiblocksystem.api.storage.IItemStorage;

import net.minecraft.core.BlockPos;

public interface IMultiBlockNetwork {

    IItemStorage getAllItemStorage();

    /** Turns the inputs into the outputs; false when it cannot. */
    boolean processTransfer(List<IBigItemStack> inputs, List<IBigItemStack> outputs);

    interface NetworkChangeListener {
        void onChanged(IMultiBlockNetwork network, BlockPos pos, LinkRole role);
    }
}
