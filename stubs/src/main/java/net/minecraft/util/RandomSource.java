// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.util;

/** Source of randomness handed to sounds and levels. */
public interface RandomSource {
    static RandomSource m_216327_() {
        java.util.Random random = new java.util.Random();
        return new RandomSource() {
            public float m_188501_() { return random.nextFloat(); }
            public double m_188500_() { return random.nextDouble(); }
        };
    }

    float m_188501_();

    double m_188500_();
}
