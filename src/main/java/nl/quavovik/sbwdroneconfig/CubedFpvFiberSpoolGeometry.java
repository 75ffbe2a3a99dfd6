/*
 * Holds the part names and model-space sizes of the CubedFPV front spool module, and turns the
 * cable exit point into a world position. The drone's position for the partial tick is raised by a
 * base Y offset along world Y. The model offset is then scaled by the drone's visual scale,
 * rotated by render yaw, body pitch and roll, and added to that origin. The two public overloads
 * differ only in the partial tick they pass, and the same rotation order is used for every call.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Shared model/world anchors for the front-chassis mini-spool on CubedFPV.
 *
 * <p>The mini-spool visual and hanging cable origin are anchored here in the model root coordinate
 * space before being transformed with the aircraft yaw/body-pitch/roll stack.</p>
 */
final class CubedFpvFiberSpoolGeometry {
    static final String MODEL_PART = "fiber_spool_module";
    static final String ENCLOSED_SPOOL_HOUSING_PART = "enclosed_spool_housing";
    static final String LEFT_SPOOL_CAP_PART = "left_spool_cap";
    static final String RIGHT_SPOOL_CAP_PART = "right_spool_cap";
    static final String CENTER_HUB_LEFT_PART = "center_hub_left";
    static final String CENTER_HUB_RIGHT_PART = "center_hub_right";
    static final String UPPER_MOUNT_PART = "upper_mount";
    static final String PROTECTIVE_FRAME_LEFT_PART = "protective_frame_left";
    static final String PROTECTIVE_FRAME_RIGHT_PART = "protective_frame_right";
    static final String PROTECTIVE_FRAME_BOTTOM_PART = "protective_frame_bottom";
    static final String REAR_CABLE_OUTLET_PART = "rear_cable_outlet";
    static final String ORANGE_CONNECTOR_PART = "orange_connector";

    static final String FIBER_CABLE_EXIT_POINT = "fiber_cable_exit";

    static final int HOUSING_SEGMENTS = 8;

    // Main closed center housing around the hidden spool.
    static final double POD_CENTER_X = 0.000;
    static final double POD_CENTER_Y = -0.018;
    static final double MAIN_HOUSING_MIN_Z = -0.062;
    static final double MAIN_HOUSING_MAX_Z = 0.062;
    static final double MAIN_HOUSING_RADIUS_X = 0.025;
    static final double MAIN_HOUSING_RADIUS_Y = 0.020;

    /**
     * Each cap's inner face sits on a housing end: the left cap ends at Z -0.062, which is
     * MAIN_HOUSING_MIN_Z, and the right cap starts at 0.062, which is MAIN_HOUSING_MAX_Z. The caps
     * therefore extend the housing 0.018 outward on each side, with slightly larger radii than the
     * housing.
     */
    static final double LEFT_SPOOL_CAP_MIN_Z = -0.080;
    static final double LEFT_SPOOL_CAP_MAX_Z = -0.062;
    static final double RIGHT_SPOOL_CAP_MIN_Z = 0.062;
    static final double RIGHT_SPOOL_CAP_MAX_Z = 0.080;
    static final double SPOOL_CAP_RADIUS_X = 0.027;
    static final double SPOOL_CAP_RADIUS_Y = 0.023;

    static final double SIDE_GROOVE_RADIUS_X = 0.017;
    static final double SIDE_GROOVE_RADIUS_Y = 0.014;
    static final double SIDE_HUB_RADIUS_X = 0.006;
    static final double SIDE_HUB_RADIUS_Y = 0.005;

    static final Vec3 UPPER_MOUNT_MIN = new Vec3(-0.020, 0.001, -0.043);
    static final Vec3 UPPER_MOUNT_MAX = new Vec3(0.020, 0.008, 0.043);
    static final Vec3 LEFT_CLAMP_MIN = new Vec3(-0.020, -0.009, -0.052);
    static final Vec3 LEFT_CLAMP_MAX = new Vec3(0.006, 0.001, -0.042);
    static final Vec3 RIGHT_CLAMP_MIN = new Vec3(-0.020, -0.009, 0.042);
    static final Vec3 RIGHT_CLAMP_MAX = new Vec3(0.006, 0.001, 0.052);

    /**
     * Left and right frame pieces mirror each other across Z = 0: only the Z bounds swap sign, for
     * example -0.090..-0.084 on the left against 0.084..0.090 on the right.
     */
    static final Vec3 LEFT_FRAME_UPRIGHT_MIN = new Vec3(-0.032, -0.046, -0.090);
    static final Vec3 LEFT_FRAME_UPRIGHT_MAX = new Vec3(-0.026, -0.007, -0.084);
    static final Vec3 RIGHT_FRAME_UPRIGHT_MIN = new Vec3(-0.032, -0.046, 0.084);
    static final Vec3 RIGHT_FRAME_UPRIGHT_MAX = new Vec3(-0.026, -0.007, 0.090);
    static final Vec3 LEFT_FRAME_BOTTOM_RAIL_MIN = new Vec3(-0.032, -0.051, -0.090);
    static final Vec3 LEFT_FRAME_BOTTOM_RAIL_MAX = new Vec3(0.022, -0.045, -0.084);
    static final Vec3 RIGHT_FRAME_BOTTOM_RAIL_MIN = new Vec3(-0.032, -0.051, 0.084);
    static final Vec3 RIGHT_FRAME_BOTTOM_RAIL_MAX = new Vec3(0.022, -0.045, 0.090);

    /**
     * Both crossbars run the full width, Z -0.090 to 0.090, so they join the left and right bottom
     * rails at their rear (X -0.032) and front (X 0.022) ends.
     */
    static final Vec3 BOTTOM_FRAME_REAR_CROSSBAR_MIN = new Vec3(-0.032, -0.051, -0.090);
    static final Vec3 BOTTOM_FRAME_REAR_CROSSBAR_MAX = new Vec3(-0.026, -0.045, 0.090);
    static final Vec3 BOTTOM_FRAME_FRONT_CROSSBAR_MIN = new Vec3(0.016, -0.051, -0.090);
    static final Vec3 BOTTOM_FRAME_FRONT_CROSSBAR_MAX = new Vec3(0.022, -0.045, 0.090);
    static final Vec3 LEFT_FRAME_SHOULDER_MIN = new Vec3(0.006, -0.013, -0.090);
    static final Vec3 LEFT_FRAME_SHOULDER_MAX = new Vec3(0.022, -0.007, -0.084);
    static final Vec3 RIGHT_FRAME_SHOULDER_MIN = new Vec3(0.006, -0.013, 0.084);
    static final Vec3 RIGHT_FRAME_SHOULDER_MAX = new Vec3(0.022, -0.007, 0.090);

    static final Vec3 OUTLET_MIN = new Vec3(-0.036, -0.034, -0.018);
    static final Vec3 OUTLET_MAX = new Vec3(-0.021, -0.022, 0.018);
    static final Vec3 CONNECTOR_MIN = new Vec3(-0.057, -0.040, -0.011);
    static final Vec3 CONNECTOR_MAX = new Vec3(-0.036, -0.027, 0.011);
    /**
     * Lies on the connector's min X face (-0.057), inside its Y range -0.040..-0.027, and centred
     * in Z.
     */
    static final Vec3 CONNECTOR_CABLE_ORIGIN_LOCAL = new Vec3(-0.057, -0.033, 0.000);

    // Model-space point where the hanging fiber cable starts. Model Y is negative below the
    // aircraft center.
    static final Vec3 FIBER_CABLE_EXIT = new Vec3(-0.089, -0.045, 0.000);
    /**
     * Both names refer to the same Vec3 instance, so they always give the same point.
     */
    static final Vec3 CABLE_EXIT_LOCAL = FIBER_CABLE_EXIT;

    private CubedFpvFiberSpoolGeometry() {}

    static Vec3 cableExitWorldPosition(CubedFpvDroneEntity drone, float partialTick) {
        return modelOffsetWorldPosition(drone, partialTick, CABLE_EXIT_LOCAL);
    }

    /**
     * Passes partial tick 1.0F, so the position and the yaw, pitch and roll getters are all
     * sampled at that single value.
     */
    static Vec3 cableExitWorldPosition(CubedFpvDroneEntity drone) {
        return modelOffsetWorldPosition(drone, 1.0F, CABLE_EXIT_LOCAL);
    }

    private static Vec3 modelOffsetWorldPosition(CubedFpvDroneEntity drone, float partialTick,
                                                 Vec3 modelOffset) {
        // The base Y offset is added in world space, before and separately from the rotated
        // offset, so yaw, pitch and roll never tilt it.
        Vec3 origin = drone.m_20318_(partialTick)
                .m_82520_(0.0D, CubedFpvDroneRenderMath.attachmentBaseYOffset(), 0.0D);
        Vector3f offset = transformModelOffset(drone, partialTick, modelOffset);
        return origin.m_82520_(offset.x(), offset.y(), offset.z());
    }

    private static Vector3f transformModelOffset(CubedFpvDroneEntity drone, float partialTick,
                                                 Vec3 modelOffset) {
        // Scaling before rotating gives the same result as rotating first, because rotation keeps
        // lengths. For example, with scale 2 the exit point (-0.089, -0.045, 0) becomes (-0.178,
        // -0.090, 0) before it is rotated.
        float scale = CubedFpvDroneRenderMath.droneVisualScale();
        Vector3f offset = new Vector3f(
                (float) (modelOffset.f_82479_ * scale),
                (float) (modelOffset.f_82480_ * scale),
                (float) (modelOffset.f_82481_ * scale));
        // JOML chains by post-multiplying, so the vector gets roll first, then pitch, then yaw.
        // 0.017453292 is π/180 and turns degrees into radians; 90° becomes about 1.5708. transform
        // writes into offset in place, which is why offset itself is returned.
        new Quaternionf()
                .rotateY(CubedFpvDroneRenderMath.renderYawDegrees(drone.getYaw(partialTick)) * 0.017453292F)
                .rotateX(CubedFpvDroneRenderMath.renderBodyPitchDegrees(drone.getBodyPitch(partialTick)) * 0.017453292F)
                .rotateZ(CubedFpvDroneRenderMath.renderRollDegrees(drone.getRoll(partialTick)) * 0.017453292F)
                .transform(offset);
        return offset;
    }
}
