// Stand-in for AE2: why a job submission failed.
package appeng.api.networking.crafting;

public enum CraftingSubmitErrorCode {
    NO_SUITABLE_CPU_FOUND,
    CPU_BUSY
}
