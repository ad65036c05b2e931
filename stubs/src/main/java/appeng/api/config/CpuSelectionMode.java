// Stand-in for AE2: which requests a crafting CPU accepts.
package appeng.api.config;

public enum CpuSelectionMode {
    ANY
}
