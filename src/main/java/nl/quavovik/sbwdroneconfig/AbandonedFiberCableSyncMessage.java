/*
 * Carries abandoned fiber cable records to the client. encode writes a replace-all flag and a
 * cable count, then each cable's id, dimension, an optional owner id behind a presence flag, its
 * creation game time, and its points as three doubles each. decode reads the same layout back,
 * capping how many cables and points it keeps while still consuming every encoded value. handle
 * passes the decoded message to AbandonedFiberCableClient.handleSync. The field order in encode
 * and decode must stay identical, or every later field is misread.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record AbandonedFiberCableSyncMessage(boolean replaceAll, List<AbandonedFiberCableData.CableRecord> cables) {
    /**
     * Maximum number of cables kept when decoding. Further cables are still read from the
     * buffer but dropped.
     */
    private static final int HARD_CABLE_LIMIT = 512;

    /**
     * Maximum number of points kept per cable when decoding. Further points are still read
     * from the buffer but dropped.
     */
    private static final int HARD_POINT_LIMIT = 2049;

    /**
     * Stores an immutable copy of the cable list.
     */
    public AbandonedFiberCableSyncMessage {
        // List.copyOf rejects a null list or null elements with a NullPointerException, so every
        // message holds a non-null, unmodifiable list.
        cables = List.copyOf(cables);
    }

    public static void encode(AbandonedFiberCableSyncMessage message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.replaceAll);
        buffer.m_130130_(message.cables.size());
        for (AbandonedFiberCableData.CableRecord cable : message.cables) {
            buffer.m_130077_(cable.cableId());
            buffer.m_130070_(cable.dimension());
            // The presence flag lets a null owner round-trip; decode reads this boolean before
            // deciding whether an owner UUID follows.
            buffer.writeBoolean(cable.ownerId() != null);
            if (cable.ownerId() != null) {
                buffer.m_130077_(cable.ownerId());
            }
            buffer.writeLong(cable.createdGameTime());
            buffer.m_130130_(cable.points().size());
            for (Vec3 point : cable.points()) {
                buffer.writeDouble(point.f_82479_);
                buffer.writeDouble(point.f_82480_);
                buffer.writeDouble(point.f_82481_);
            }
        }
    }

    public static AbandonedFiberCableSyncMessage decode(FriendlyByteBuf buffer) {
        boolean replaceAll = buffer.readBoolean();
        // A negative encoded count is clamped to zero, so the loop below does not run.
        int encodedCableCount = Math.max(0, buffer.m_130242_());
        int retainedCableCount = Math.min(HARD_CABLE_LIMIT, encodedCableCount);

        List<AbandonedFiberCableData.CableRecord> cables = new ArrayList<>(retainedCableCount);
        // The loop covers every encoded cable, not only the retained ones, to keep the buffer
        // aligned; with 600 encoded cables, 512 are kept and the last 88 are read and discarded.
        for (int cableIndex = 0; cableIndex < encodedCableCount; ++cableIndex) {
            UUID cableId = buffer.m_130259_();
            String dimension = buffer.m_130277_();
            UUID ownerId = buffer.readBoolean() ? buffer.m_130259_() : null;
            long createdGameTime = buffer.readLong();

            int encodedPointCount = Math.max(0, buffer.m_130242_());
            int retainedPointCount = Math.min(HARD_POINT_LIMIT, encodedPointCount);
            List<Vec3> points = new ArrayList<>(retainedPointCount);
            // Every encoded point is read, even past the limit, so the next cable's fields start
            // at the right position.
            for (int pointIndex = 0; pointIndex < encodedPointCount; ++pointIndex) {
                Vec3 point = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
                // Points past HARD_POINT_LIMIT or failing FiberCableHitTest.isFinite are skipped,
                // so a cable can end up with fewer points than were encoded.
                if (pointIndex < retainedPointCount && FiberCableHitTest.isFinite(point)) {
                    points.add(point);
                }
            }
            // Cables left with fewer than two points are dropped, as are any beyond the cable
            // limit, so the result can be shorter than retainedCableCount.
            if (cableIndex < retainedCableCount && points.size() >= 2) {
                cables.add(new AbandonedFiberCableData.CableRecord(cableId, dimension, ownerId, createdGameTime, points));
            }
        }
        return new AbandonedFiberCableSyncMessage(replaceAll, cables);
    }

    public static void handle(AbandonedFiberCableSyncMessage message, Supplier<NetworkEvent.Context> context) {
        // The sync is queued with enqueueWork instead of running directly in this handler, and the
        // packet is marked handled straight away.
        context.get().enqueueWork(() -> AbandonedFiberCableClient.handleSync(message));
        context.get().setPacketHandled(true);
    }
}
