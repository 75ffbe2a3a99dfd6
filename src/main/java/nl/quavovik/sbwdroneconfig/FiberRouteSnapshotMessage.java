package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Payload carrying a drone's fibre cable route points. Handling goes to the client-side route
 * handler.
 */
public record FiberRouteSnapshotMessage(
        UUID droneId,
        int droneEntityId,
        UUID sessionId,
        int revision,
        List<FiberCableRouteState.RoutePoint> points) implements CustomPacketPayload {
    private static final int HARD_POINT_LIMIT = 2048;

    public static final CustomPacketPayload.Type<FiberRouteSnapshotMessage> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("sbwdroneconfig", "fiber_route_snapshot"));

    public FiberRouteSnapshotMessage {
        // Stores an unmodifiable copy, so later changes to the caller's list don't reach the
        // message. List.copyOf throws on null points.
        points = List.copyOf(points);
    }

    public static void encode(FiberRouteSnapshotMessage message, FriendlyByteBuf buffer) {
        buffer.writeUUID(message.droneId);
        buffer.writeVarInt(message.droneEntityId);
        buffer.writeUUID(message.sessionId);
        buffer.writeVarInt(message.revision);
        buffer.writeVarInt(message.points.size());
        for (FiberCableRouteState.RoutePoint point : message.points) {
            buffer.writeDouble(point.x());
            buffer.writeDouble(point.y());
            buffer.writeDouble(point.z());
        }
    }

    public static FiberRouteSnapshotMessage decode(FriendlyByteBuf buffer) {
        UUID droneId = buffer.readUUID();
        int droneEntityId = buffer.readVarInt();
        UUID sessionId = buffer.readUUID();
        int revision = buffer.readVarInt();
        // A negative count is treated as zero, so nothing is read for the points.
        int encodedCount = Math.max(0, buffer.readVarInt());
        // Every encoded point is read, but only finite points within the hard limit are kept.
        int retainedCount = Math.min(HARD_POINT_LIMIT, encodedCount);
        List<FiberCableRouteState.RoutePoint> points = new ArrayList<>(retainedCount);
        // Points past the limit are still read, which leaves the buffer positioned after this
        // payload. Each point takes three doubles, 24 bytes.
        for (int index = 0; index < encodedCount; index++) {
            FiberCableRouteState.RoutePoint point = new FiberCableRouteState.RoutePoint(
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble());
            // Non-finite points are dropped silently, so the list can hold fewer than
            // retainedCount points.
            if (index < retainedCount && point.isFinite()) {
                points.add(point);
            }
        }
        return new FiberRouteSnapshotMessage(droneId, droneEntityId, sessionId, revision, points);
    }

    public static void handle(FiberRouteSnapshotMessage message, IPayloadContext context) {
        // Deferred to the main thread, not run on the network thread.
        context.enqueueWork(() -> DroneFiberOpticClient.handleRouteSnapshot(message));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
