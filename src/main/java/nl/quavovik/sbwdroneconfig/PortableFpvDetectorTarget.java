/*
 * Carries one detected drone from the server scan to the client as an immutable record. The
 * compact constructor normalizes values, and encode and decode handle the fields in one fixed
 * order, so the two must change together.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record PortableFpvDetectorTarget(
        UUID droneId,
        int entityId,
        String entityTypeId,
        String displayName,
        String ownerName,
        DroneLinkMode linkMode,
        boolean cameraAvailable,
        boolean active,
        double x,
        double y,
        double z,
        double distance,
        double signalStrength
) {

    /**
     * This also runs for decoded data. Null strings become empty, a null link mode becomes
     * WIRELESS, negative distance becomes 0 and signal is clamped to 0..1.
     */
    public PortableFpvDetectorTarget {
        entityTypeId = sanitize(entityTypeId);
        displayName = sanitize(displayName);
        ownerName = sanitize(ownerName);

        linkMode = linkMode == null
                ? DroneLinkMode.WIRELESS
                : linkMode;

        distance = Math.max(0.0D, distance);
        signalStrength = clamp01(signalStrength);
    }

    public static void encode(
            PortableFpvDetectorTarget target,
            FriendlyByteBuf buffer
    ) {
        buffer.m_130077_(target.droneId());
        buffer.m_130130_(target.entityId());
        buffer.m_130070_(target.entityTypeId());
        buffer.m_130070_(target.displayName());
        buffer.m_130070_(target.ownerName());
        buffer.m_130068_(target.linkMode());

        buffer.writeBoolean(target.cameraAvailable());
        buffer.writeBoolean(target.active());

        buffer.writeDouble(target.x());
        buffer.writeDouble(target.y());
        buffer.writeDouble(target.z());

        buffer.writeDouble(target.distance());
        buffer.writeDouble(target.signalStrength());
    }

    /**
     * Arguments follow record component order, which matches the write order in encode.
     */
    public static PortableFpvDetectorTarget decode(FriendlyByteBuf buffer) {
        return new PortableFpvDetectorTarget(
                buffer.m_130259_(),
                buffer.m_130242_(),
                buffer.m_130277_(),
                buffer.m_130277_(),
                buffer.m_130277_(),
                buffer.m_130066_(DroneLinkMode.class),

                buffer.readBoolean(),
                buffer.readBoolean(),

                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),

                buffer.readDouble(),
                buffer.readDouble()
        );
    }

    /**
     * Rounds to a whole percent, so 0.756 gives 76, and the result stays within 0 to 100.
     */
    public int signalPercent() {
        return Math.max(
                0,
                Math.min(
                        100,
                        (int) Math.round(signalStrength * 100.0D)
                )
        );
    }

    /**
     * Each band includes its lower bound: 0.65 reads STRONG and 0.85 reads DANGER.
     */
    public String signalLabel() {
        if (signalStrength < 0.20D) {
            return "VERY WEAK";
        }

        if (signalStrength < 0.40D) {
            return "WEAK";
        }

        if (signalStrength < 0.65D) {
            return "MEDIUM";
        }

        if (signalStrength < 0.85D) {
            return "STRONG";
        }

        return "DANGER";
    }

    private static String sanitize(String value) {
        return value == null
                ? ""
                : value;
    }

    /**
     * NaN and both infinities map to 0, so even positive infinity reads as no signal.
     */
    private static double clamp01(double value) {
        if (!Double.isFinite(value)) {
            return 0.0D;
        }

        return Math.max(
                0.0D,
                Math.min(1.0D, value)
        );
    }
}
