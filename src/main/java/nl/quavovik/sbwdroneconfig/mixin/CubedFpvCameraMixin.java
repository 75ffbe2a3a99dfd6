/*
 * After the camera's setup method finishes, this mixin replaces the camera position with one
 * computed from the active cubed FPV drone, but only in first-person view. The vanilla setup runs
 * unchanged first, so rotation and any other state it sets stay as they are. Afterwards the
 * shadowed position method is called with CubedFpvCameraViewMath's result for the current partial
 * tick.
 */
package nl.quavovik.sbwdroneconfig.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import nl.quavovik.sbwdroneconfig.CubedFpvCameraViewMath;
import nl.quavovik.sbwdroneconfig.CubedFpvDroneEntity;
import nl.quavovik.sbwdroneconfig.DroneClientViewContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CubedFpvCameraMixin {

    @Shadow
    protected abstract void m_90581_(Vec3 position);

    /**
     * TAIL runs after all vanilla positioning, so this value is the final position; require = 0
     * lets the game load even if the setup target is not found.
     */
    @Inject(method = "setup", at = @At("TAIL"), require = 0)
    private void sbwdronewarfare$moveCubedFpvCamera(
            BlockGetter level,
            Entity cameraEntity,
            boolean detached,
            boolean mirror,
            float partialTick,
            CallbackInfo ci) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Other camera types are left to vanilla and to the third-person drone camera mixin.
        if (minecraft.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
            return;
        }

        CubedFpvDroneEntity drone = DroneClientViewContext.activeCubedFpvDrone(minecraft);
        // With no drone, or a drone that fails its m_6084_ check, the vanilla camera position is
        // left untouched.
        if (drone == null || !drone.m_6084_()) {
            return;
        }

        m_90581_(CubedFpvCameraViewMath.fpvCameraPosition(drone, partialTick));
    }
}
