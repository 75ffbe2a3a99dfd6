package nl.quavovik.sbwdroneconfig;

/**
 * Pose of the drawn Lucas-family drones. The renderers add 180 degrees of yaw, so the model's nose
 * ends on -Z with its right wing on +X, as in CubedFpvDroneRenderMath.
 */
public final class LucasDroneRenderMath {
    private LucasDroneRenderMath() {
    }

    // Rising yaw turns right (yaw 0 faces +Z); the renderer's extra 180 brings the -Z nose round.
    public static float renderYawDegrees(float yaw) { return -yaw; }

    // Minecraft pitch is positive nose-down; about +X a -Z nose goes down for a negative angle.
    public static float renderBodyPitchDegrees(float pitch) { return -pitch; }

    public static float renderRollDegrees(float roll) { return roll; }
}
