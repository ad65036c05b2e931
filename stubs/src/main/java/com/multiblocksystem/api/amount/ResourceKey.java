// Stand-in for MultiBlockSystem: the key of a generic resource. Nothing reads one here.
package com.multiblocksystem.api.amount;

public interface ResourceKey {
}
