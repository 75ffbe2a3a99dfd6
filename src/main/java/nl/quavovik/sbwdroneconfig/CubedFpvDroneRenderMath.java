package nl.quavovik.sbwdroneconfig;

/**
 * Pose of the drawn drones. Models have their nose on -Z, right wing on +X and up on +Y; the
 * renderers apply yaw (Y), pitch (X) and roll (Z) in that order. The Cubed FPV body is drawn at
 * droneVisualScale and lifted by bodyTranslationY model units; its attachments are drawn unscaled,
 * so their base offset and scale compensation bring them to the same place and size.
 */
public final class CubedFpvDroneRenderMath {
    private static final float DRONE_VISUAL_SCALE = 2.0F;
    // Lifts the model root (the aircraft centre; the spool frame reaches y -0.051) above the feet.
    private static final double BODY_TRANSLATION_Y = 0.1D;

    private CubedFpvDroneRenderMath() {
    }

    public static float droneVisualScale() { return DRONE_VISUAL_SCALE; }

    public static double bodyTranslationY() { return BODY_TRANSLATION_Y; }

    // World height of the model root: the body's lift after its scale.
    public static double attachmentBaseYOffset() { return DRONE_VISUAL_SCALE * BODY_TRANSLATION_Y; }

    public static float attachmentScaleCompensation() { return DRONE_VISUAL_SCALE; }

    // Yaw 0 faces +Z and rising yaw turns right, so 180 - yaw brings the -Z nose to the heading.
    public static float renderYawDegrees(float yaw) { return 180.0F - yaw; }

    // Minecraft pitch is positive nose-down; about +X a -Z nose goes down for a negative angle.
    public static float renderBodyPitchDegrees(float pitch) { return -pitch; }

    public static float renderRollDegrees(float roll) { return roll; }

    public static boolean shouldHideControlledDroneBody(boolean controlling, boolean firstPerson) { return controlling && firstPerson; }

    // The entity places its payload with the renderer's angles, so a drop starts where it is drawn.
    public static float renderAttachmentYawDegrees(float yaw) { return renderYawDegrees(yaw); }

    public static float renderAttachmentPitchDegrees(float pitch) { return renderBodyPitchDegrees(pitch); }

    public static float renderAttachmentRollDegrees(float roll) { return renderRollDegrees(roll); }
}
