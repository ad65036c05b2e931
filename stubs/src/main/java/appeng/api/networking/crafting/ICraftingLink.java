// Stand-in for AE2: the handle of a submitted crafting job.
package appeng.api.networking.crafting;

public interface ICraftingLink {

    boolean isCanceled();

    boolean isDone();

    void cancel();

    boolean isStandalone();
}
