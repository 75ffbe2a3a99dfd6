package nl.quavovik.sbwdroneconfig;

/**
 * Pose of the drawn Lucas-family drones: the angles of CubedFpvDroneRenderMath (nose on -Z, right
 * wing on +X), less the 180 degrees of yaw that these renderers add themselves.
 */
public final class LucasDroneRenderMath {
    private LucasDroneRenderMath() {
    }

    public static float renderYawDegrees(float yaw) { return CubedFpvDroneRenderMath.renderYawDegrees(yaw) - 180.0F; }

    public static float renderBodyPitchDegrees(float pitch) { return CubedFpvDroneRenderMath.renderBodyPitchDegrees(pitch); }

    public static float renderRollDegrees(float roll) { return CubedFpvDroneRenderMath.renderRollDegrees(roll); }
}
