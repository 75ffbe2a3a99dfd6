/*
 * Registers three simple particle types under the sbwdroneconfig namespace through a
 * DeferredRegister, which takes effect only once attached to a mod event bus. The client keeps
 * just their sprite sets, and its providers return null, so these types never spawn particles
 * themselves.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ExplosionVfxParticles {
    public static final DeferredRegister<ParticleType<?>> TYPES = DeferredRegister.create(Registries.f_256890_, "sbwdroneconfig");
    public static final RegistryObject<SimpleParticleType> FIRE = TYPES.register("vfx_fire", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> SMOKE = TYPES.register("vfx_smoke", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> REST = TYPES.register("vfx_rest", () -> new SimpleParticleType(false));
    private ExplosionVfxParticles() {}
}
