// Stand-in for AE2: how many CPUs could not take a job, by reason.
package appeng.api.networking.crafting;

public record UnsuitableCpus(int offline, int busy, int tooSmall, int excluded) {
}
