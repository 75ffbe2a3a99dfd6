// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.util;

/** Source of randomness handed to sounds and levels; nothing in the mod draws from it directly. */
public interface RandomSource {
    static RandomSource m_216327_() { return new RandomSource() {}; }
}
