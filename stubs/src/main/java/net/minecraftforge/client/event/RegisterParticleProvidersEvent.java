// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.client.event;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Each sprite set hands out one whole-atlas sprite per frame of the particle's life. */
public class RegisterParticleProvidersEvent extends Event {
    public final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        this.providers.put(type, registration.m_107419_((age, lifetime) ->
                new TextureAtlasSprite(new ResourceLocation("minecraft", "particle_" + age + "_of_" + lifetime), 0.0F, 1.0F, 0.0F, 1.0F)));
    }
}
