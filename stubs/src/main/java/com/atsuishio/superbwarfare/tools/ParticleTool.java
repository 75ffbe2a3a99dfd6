// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.tools;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Explosion particles are kept as records a run can read; nothing is drawn. */
public final class ParticleTool {
    public enum ParticleType { MEDIUM, HUGE }

    public record Spawned(ParticleType type, Level level, Vec3 position) {
    }

    public static final List<Spawned> SPAWNED = new ArrayList<>();

    private ParticleTool() {
    }

    public static void spawnExplosionParticles(ParticleType type, Level level, Vec3 position) {
        SPAWNED.add(new Spawned(type, level, position));
    }
}
