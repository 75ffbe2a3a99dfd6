// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.particle;

public record ParticleRenderType(String name) {
    public static final ParticleRenderType f_107434_ = new ParticleRenderType("NO_RENDER");
}
