// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.tools;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** SBW's explosion: a level explosion plus its particles (the mod's mixin redirects the particle call). */
public final class CustomExplosion {
    private CustomExplosion() {
    }

    public static final class Builder {
        private final Level level;
        private Entity directSource;
        private Vec3 position;
        private float radius;

        public Builder(Level level, Entity directSource, Vec3 position, float radius) {
            this.level = level;
            this.directSource = directSource;
            this.position = position;
            this.radius = radius;
        }

        public void explode() {
            level.m_254849_(directSource, position.f_82479_, position.f_82480_, position.f_82481_, radius, Level.ExplosionInteraction.TNT);
            ParticleTool.spawnExplosionParticles(radius >= 6.0F ? ParticleTool.ParticleType.HUGE : ParticleTool.ParticleType.MEDIUM, level, position);
        }
    }
}
