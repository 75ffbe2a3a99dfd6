package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AbandonedFiberCableSyncMessage(boolean replaceAll, List<AbandonedFiberCableData.CableRecord> cables) implements CustomPacketPayload {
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

    public static final Type<AbandonedFiberCableSyncMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sbwdroneconfig", "abandoned_fiber_cable_sync"));

    /**
     * Stores an immutable copy of the cable list.
     */
    public AbandonedFiberCableSyncMessage {
        cables = List.copyOf(cables);
    }

    /**
     * The write order here must match the read order in decode field for field, or every later
     * field is read misaligned.
     */
    public static void encode(AbandonedFiberCableSyncMessage message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.replaceAll);
        buffer.writeVarInt(message.cables.size());
        for (AbandonedFiberCableData.CableRecord cable : message.cables) {
            buffer.writeUUID(cable.cableId());
            buffer.writeUtf(cable.dimension());
            // The presence flag goes before the optional owner UUID. Decode reads the flag first
            // to know whether a UUID follows.
            buffer.writeBoolean(cable.ownerId() != null);
            if (cable.ownerId() != null) {
                buffer.writeUUID(cable.ownerId());
            }
            buffer.writeLong(cable.createdGameTime());
            buffer.writeVarInt(cable.points().size());
            for (Vec3 point : cable.points()) {
                buffer.writeDouble(point.x);
                buffer.writeDouble(point.y);
                buffer.writeDouble(point.z);
            }
        }
    }

    public static AbandonedFiberCableSyncMessage decode(FriendlyByteBuf buffer) {
        boolean replaceAll = buffer.readBoolean();
        // Negative counts are clamped to zero so the ArrayList capacity below can never be
        // negative.
        int encodedCableCount = Math.max(0, buffer.readVarInt());
        int retainedCableCount = Math.min(HARD_CABLE_LIMIT, encodedCableCount);

        List<AbandonedFiberCableData.CableRecord> cables = new ArrayList<>(retainedCableCount);
        // The loop runs over the encoded count, not the retained count, so the bytes of every
        // cable are read even when the cable is dropped. Stopping early would leave unread bytes
        // in the buffer.
        for (int cableIndex = 0; cableIndex < encodedCableCount; ++cableIndex) {
            UUID cableId = buffer.readUUID();
            String dimension = buffer.readUtf();
            UUID ownerId = buffer.readBoolean() ? buffer.readUUID() : null;
            long createdGameTime = buffer.readLong();

            int encodedPointCount = Math.max(0, buffer.readVarInt());
            int retainedPointCount = Math.min(HARD_POINT_LIMIT, encodedPointCount);
            List<Vec3> points = new ArrayList<>(retainedPointCount);
            for (int pointIndex = 0; pointIndex < encodedPointCount; ++pointIndex) {
                Vec3 point = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
                // Points past the per-cable limit and non-finite points are still read from the
                // buffer but not kept.
                if (pointIndex < retainedPointCount && FiberCableHitTest.isFinite(point)) {
                    points.add(point);
                }
            }
            // A cable is dropped if it lies past the cable limit or keeps fewer than two points
            // after filtering.
            if (cableIndex < retainedCableCount && points.size() >= 2) {
                cables.add(new AbandonedFiberCableData.CableRecord(cableId, dimension, ownerId, createdGameTime, points));
            }
        }
        return new AbandonedFiberCableSyncMessage(replaceAll, cables);
    }

    public static void handle(AbandonedFiberCableSyncMessage message, IPayloadContext context) {
        // The client update is queued onto the main thread instead of running on the network
        // thread.
        context.enqueueWork(() -> AbandonedFiberCableClient.handleSync(message));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
