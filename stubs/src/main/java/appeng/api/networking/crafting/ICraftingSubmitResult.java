// Stand-in for AE2: the answer to a job submission.
package appeng.api.networking.crafting;

public interface ICraftingSubmitResult {

    boolean successful();

    /** Null on success. */
    CraftingSubmitErrorCode errorCode();

    Object errorDetail();

    /** Null on failure. */
    ICraftingLink link();
}
