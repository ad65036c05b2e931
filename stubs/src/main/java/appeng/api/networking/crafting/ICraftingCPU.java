// Stand-in for AE2: a crafting CPU, which runs crafting jobs.
package appeng.api.networking.crafting;

import appeng.api.config.CpuSelectionMode;

import net.minecraft.network.chat.Component;

public interface ICraftingCPU {

    boolean isBusy();

    /** Null when no job runs. */
    CraftingJobStatus getJobStatus();

    void cancelJob();

    long getAvailableStorage();

    int getCoProcessors();

    /** The CPU's name. */
    Component m_7755_();

    CpuSelectionMode getSelectionMode();
}
