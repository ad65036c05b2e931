// Stand-in for MultiBlockSystem: a storage type of a multiblock network. Nothing reads one here.
package com.multiblocksystem.api.storage;

public interface IEnergyStorage {
}
