// Stand-in for MultiBlockSystem: the role of a component in a multiblock. Nothing reads one here.
package com.multiblocksystem.api.behavior;

public enum LinkRole {
}
