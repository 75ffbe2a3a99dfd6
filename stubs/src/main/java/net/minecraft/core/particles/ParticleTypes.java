// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.core.particles;

public class ParticleTypes {
    /** ELECTRIC_SPARK */
    public static final SimpleParticleType f_175830_ = new SimpleParticleType(false);
}
