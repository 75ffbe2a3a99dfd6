// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.stats;

/** One statistic: a type and the thing it counts; equal pairs are the same statistic. */
public record Stat<T>(StatType<T> type, T value) {
}
