/*
 * Inside the CustomExplosion builder, the explosion particle call made by explode is redirected.
 * When the explosion runs on a server and DroneExplosionVfx attributes its direct source,
 * DroneExplosionVfx.detonate is called instead. Otherwise the original particle spawn happens with
 * its original arguments.
 */
package nl.quavovik.sbwdroneconfig.mixin;

import com.atsuishio.superbwarfare.tools.ParticleTool;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import nl.quavovik.sbwdroneconfig.DroneExplosionVfx;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * remap = false means the target class and its member names are used exactly as written.
 */
@Mixin(targets = "com.atsuishio.superbwarfare.tools.CustomExplosion$Builder", remap = false)
public abstract class DronePayloadExplosionVfxMixin {
    @Shadow private Entity directSource;
    @Shadow private Vec3 position;
    @Shadow private float radius;

    @Redirect(method = "explode", at = @At(value = "INVOKE", target = "Lcom/atsuishio/superbwarfare/tools/ParticleTool;spawnExplosionParticles(Lcom/atsuishio/superbwarfare/tools/ParticleTool$ParticleType;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/phys/Vec3;)V"), require = 1)
    private void sbwdroneconfig$payloadVisuals(ParticleTool.ParticleType type, Level level, Vec3 target) {
        // detonate takes the builder's own position and radius fields, not the target passed to
        // the redirected call.
        if (level instanceof ServerLevel server && DroneExplosionVfx.isAttributed(directSource)) {
            DroneExplosionVfx.detonate(server, position, radius);
        } else {
            // Non-server levels and unattributed sources keep the normal particle behaviour.
            ParticleTool.spawnExplosionParticles(type, level, target);
        }
    }
}
