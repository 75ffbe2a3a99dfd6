/*
 * Places the FPV camera at a fixed local offset on a drone, turned with the drone's yaw for a
 * partial tick, and clamps the configured field of view.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.math.Axis;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Shared FPV camera math for Cubed drones.
 */
public final class CubedFpvCameraViewMath {
    public static final double CAMERA_LOCAL_X = 0.0D;
    public static final double CAMERA_LOCAL_Y = 0.42D;
    public static final double CAMERA_LOCAL_Z = 0.34D;
    public static final double MIN_FPV_FOV = 105.0D;
    public static final double MAX_FPV_FOV = 115.0D;
    public static final double DEFAULT_FPV_FOV = 112.0D;

    private CubedFpvCameraViewMath() {
    }

    public static Vec3 fpvCameraPosition(CubedFpvDroneEntity drone, float partialTick) {
        Vec3 base = drone.m_20318_(partialTick);
        Vector3f local = new Vector3f((float) CAMERA_LOCAL_X, (float) CAMERA_LOCAL_Y, (float) CAMERA_LOCAL_Z);
        // Rotates the offset about the axis by the negated yaw, blended between its previous and
        // current values by partialTick, so the camera follows turns smoothly between ticks.
        local.rotate(Axis.f_252436_.m_252977_(-Mth.m_14189_(partialTick, drone.f_19859_, drone.m_146908_())));
        return base.m_82520_(local.x(), local.y(), local.z());
    }

    /**
     * Keeps FOV within 105 to 115: 120 gives 115, 100 gives 105, and the default 112 passes
     * unchanged.
     */
    public static double clampFov(double configuredFov) {
        return Mth.m_14008_(configuredFov, MIN_FPV_FOV, MAX_FPV_FOV);
    }
}
