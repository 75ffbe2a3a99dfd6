/*
 * Hooks the auto-aiming vehicle entity so laser-tower targeting can reach and pick drones. During
 * autoAim, the first double local stored is passed through
 * LaserTowerDroneDefenseSystem.extendSeekRange before use. At the start of seekNearLivingEntity,
 * the same position, angle, range and size arguments go to findDroneTarget. Both hooks use require
 * = 0, so a target method that cannot be matched leaves the entity's behaviour as it was instead
 * of failing to load.
 */
package nl.quavovik.sbwdroneconfig.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import nl.quavovik.sbwdroneconfig.LaserTowerDroneDefenseSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.atsuishio.superbwarfare.entity.vehicle.base.AutoAimableEntity", remap = false)
public abstract class AutoAimableLaserTowerDroneMixin {

    @ModifyVariable(
        method = "autoAim",
        at = @At("STORE"),
        ordinal = 0,
        require = 0
    )
    private double sbwdroneconfig$extendLaserTowerRange(double original) {
        return LaserTowerDroneDefenseSystem.extendSeekRange(
            (net.minecraft.world.entity.Entity) (Object) this,
            original
        );
    }

    @Inject(
        method = "seekNearLivingEntity",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private void sbwdroneconfig$seekDrones(
        Vec3 pos,
        double minAngle,
        double maxAngle,
        double minRange,
        double seekRange,
        double size,
        CallbackInfoReturnable<Entity> cir
    ) {
        Entity target = LaserTowerDroneDefenseSystem.findDroneTarget(
            (net.minecraft.world.entity.Entity) (Object) this,
            pos,
            minAngle,
            maxAngle,
            minRange,
            seekRange,
            size
        );

        // A null result lets the original living-entity search run; setting a return value on this
        // cancellable callback skips that search.
        if (target != null) {
            cir.setReturnValue(target);
        }
    }
}
