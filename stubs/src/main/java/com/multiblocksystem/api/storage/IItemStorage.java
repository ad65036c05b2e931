// Stand-in for MultiBlockSystem: an item storage of a multiblock network.
package com.multiblocksystem.api.storage;

import com.multiblocksystem.api.amount.Amount;
import com.multiblocksystem.api.amount.IBigItemStack;

import net.minecraft.world.item.Item;

public interface IItemStorage {

    /** Returns the amount taken. */
    Amount insert(IBigItemStack stack, boolean simulate);

    IBigItemStack extract(Item item, Amount max, boolean simulate);

    Amount getCount(Item item);
}
