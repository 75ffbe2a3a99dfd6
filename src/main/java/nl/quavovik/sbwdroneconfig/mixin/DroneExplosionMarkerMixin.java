/*
 * Explosions that DroneExplosionVfx claims at construction are tagged, and once such an explosion
 * has finalized on a server its centre is handed to DroneExplosionVfx.prepare. Two unique fields
 * carry state between those steps: ownVfx records the claim, and markerSent keeps prepare from
 * running twice for the same explosion.
 */
package nl.quavovik.sbwdroneconfig.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import nl.quavovik.sbwdroneconfig.DroneExplosionVfx;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Explosion.class)
public abstract class DroneExplosionMarkerMixin {
    @Shadow @Final private Level f_46012_;
    @Shadow @Final private Entity f_46016_;
    @Shadow @Final private double f_46013_;
    @Shadow @Final private double f_46014_;
    @Shadow @Final private double f_46015_;
    @Shadow @Final private float f_46017_;
    @Unique private boolean sbwdroneconfig$ownVfx;
    @Unique private boolean sbwdroneconfig$markerSent;

    /**
     * This matches every constructor. The OR-assignment keeps an earlier true claim if more than
     * one constructor tail runs for the same instance, as with a delegating constructor.
     */
    @Inject(method = "<init>*", at = @At("TAIL"))
    private void sbwdroneconfig$attributeConstruction(CallbackInfo ci) {
        sbwdroneconfig$ownVfx |= DroneExplosionVfx.claimExplosion(f_46012_, f_46016_, f_46013_, f_46014_, f_46015_, f_46017_);
    }

    @Inject(method = "finalizeExplosion", at = @At("TAIL"))
    private void sbwdroneconfig$confirmPacket(boolean particles, CallbackInfo ci) {
        // Client-side levels are skipped, so prepare only ever receives a ServerLevel.
        if (sbwdroneconfig$ownVfx && !sbwdroneconfig$markerSent && f_46012_ instanceof ServerLevel server) {
            // The flag is set before the call, so a repeated finalizeExplosion on this instance
            // sends nothing further.
            sbwdroneconfig$markerSent = true;
            DroneExplosionVfx.prepare(server, new Vec3(f_46013_, f_46014_, f_46015_));
        }
    }
}
