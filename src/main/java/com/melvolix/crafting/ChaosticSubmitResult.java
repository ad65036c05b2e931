/*
 * Immutable holder for the outcome of a job submission; its four record components supply the
 * ICraftingSubmitResult accessors.
 */
package com.melvolix.crafting;

import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingSubmitResult;

public record ChaosticSubmitResult(
        boolean successful,
        CraftingSubmitErrorCode errorCode,
        Object errorDetail,
        ICraftingLink link) implements ICraftingSubmitResult {
}
