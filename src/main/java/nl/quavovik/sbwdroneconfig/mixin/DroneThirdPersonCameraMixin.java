/*
 * In any view other than first person, after camera setup, the camera is placed to look at the
 * active drone: the cubed FPV drone if present, otherwise the Lucas drone. The camera's current
 * yaw and pitch give a forward vector. The position is set 96 units back along that vector from an
 * aim point above the drone, then raised 8 units. The whole step is skipped while
 * DroneClientViewContext reports a read-only camera intercept.
 */
package nl.quavovik.sbwdroneconfig.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import nl.quavovik.sbwdroneconfig.DroneClientViewContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class DroneThirdPersonCameraMixin {

    /**
     * Distance backed off along the view direction from the aim point.
     */
    private static final double DRONE_THIRD_PERSON_DISTANCE = 96.0D;
    /**
     * Extra vertical lift added after backing off, independent of pitch.
     */
    private static final double DRONE_THIRD_PERSON_HEIGHT = 8.0D;
    /**
     * Minimum height of the aim point above the drone's interpolated position.
     */
    private static final double DRONE_THIRD_PERSON_TARGET_HEIGHT = 2.4D;

    @Shadow
    protected abstract void m_90584_(double x, double y, double z);

    @Shadow
    public abstract float m_90590_();

    @Shadow
    public abstract float m_90589_();

    @Inject(method = "setup", at = @At("TAIL"), require = 0)
    private void sbwdronewarfare$moveDroneThirdPersonCamera(
            BlockGetter level,
            Entity cameraEntity,
            boolean detached,
            boolean mirror,
            float partialTick,
            CallbackInfo ci) {
        // This returns before anything else, so nothing is repositioned while the read-only
        // intercept is active.
        if (DroneClientViewContext.isReadOnlyCameraInterceptActive()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // First person is handled by the cubed FPV camera mixin, so only other camera types
        // continue.
        if (minecraft.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
            return;
        }

        Entity drone = DroneClientViewContext.activeCubedFpvDrone(minecraft);
        if (drone == null) {
            drone = DroneClientViewContext.activeLucasDrone(minecraft);
        }
        if (drone == null || !drone.m_6084_()) {
            return;
        }

        // Uses 0.6 of m_20206_ but never less than 2.4; for example, 5.0 gives 3.0, while 2.0
        // gives 1.2, which is raised to 2.4.
        double targetHeight = Math.max(DRONE_THIRD_PERSON_TARGET_HEIGHT, drone.m_20206_() * 0.6D);
        Vec3 target = drone.m_20318_(partialTick).m_82520_(0.0D, targetHeight, 0.0D);
        float yaw = m_90590_();
        float pitch = m_90589_();
        float yawRadians = yaw * ((float) Math.PI / 180.0F);
        float pitchRadians = pitch * ((float) Math.PI / 180.0F);
        // This is the usual yaw/pitch look vector; with yaw 0 and pitch 0 it is (0, 0, 1).
        Vec3 forward = new Vec3(
                -Mth.m_14031_(yawRadians) * Mth.m_14089_(pitchRadians),
                -Mth.m_14031_(pitchRadians),
                Mth.m_14089_(yawRadians) * Mth.m_14089_(pitchRadians)).m_82541_();
        // Continuing that example, the camera ends at target plus (0, 8, -96).
        Vec3 position = target
                .m_82546_(forward.m_82490_(DRONE_THIRD_PERSON_DISTANCE))
                .m_82520_(0.0D, DRONE_THIRD_PERSON_HEIGHT, 0.0D);

        m_90584_(position.f_82479_, position.f_82480_, position.f_82481_);
    }
}
