package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Points added to a route since previousRevision, sent toward DroneFiberOpticClient.
 */
public record FiberRouteAppendMessage(
        UUID droneId,
        int droneEntityId,
        UUID sessionId,
        int previousRevision,
        int revision,
        List<FiberCableRouteState.RoutePoint> points
) implements CustomPacketPayload {
    /**
     * Decode keeps at most this many points. Any extra points are still read and then discarded.
     */
    private static final int HARD_APPEND_LIMIT = 128;
    public static final CustomPacketPayload.Type<FiberRouteAppendMessage> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("sbwdroneconfig", "fiber_route_append")
    );

    public FiberRouteAppendMessage {
        points = List.copyOf(points);
    }

    public static void encode(FiberRouteAppendMessage message, FriendlyByteBuf buffer) {
        buffer.writeUUID(message.droneId);
        buffer.writeVarInt(message.droneEntityId);
        buffer.writeUUID(message.sessionId);
        buffer.writeVarInt(message.previousRevision);
        buffer.writeVarInt(message.revision);
        // The count precedes the points, and each point is written as three doubles (24 bytes).
        // decode must read the fields in this same order.
        buffer.writeVarInt(message.points.size());
        for (FiberCableRouteState.RoutePoint point : message.points) {
            buffer.writeDouble(point.x());
            buffer.writeDouble(point.y());
            buffer.writeDouble(point.z());
        }
    }

    public static FiberRouteAppendMessage decode(FriendlyByteBuf buffer) {
        UUID droneId = buffer.readUUID();
        int droneEntityId = buffer.readVarInt();
        UUID sessionId = buffer.readUUID();
        int previousRevision = buffer.readVarInt();
        int revision = buffer.readVarInt();
        // A negative count is treated as zero points.
        int encodedCount = Math.max(0, buffer.readVarInt());
        int retainedCount = Math.min(HARD_APPEND_LIMIT, encodedCount);
        List<FiberCableRouteState.RoutePoint> points = new ArrayList<>(retainedCount);
        // Every encoded point is read to consume the buffer, but only the first retainedCount are kept.
        for (int index = 0; index < encodedCount; index++) {
            FiberCableRouteState.RoutePoint point = new FiberCableRouteState.RoutePoint(
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble()
            );
            // Non-finite points are dropped, so the list can be shorter than retainedCount.
            if (index < retainedCount && point.isFinite()) {
                points.add(point);
            }
        }
        return new FiberRouteAppendMessage(droneId, droneEntityId, sessionId, previousRevision, revision, points);
    }

    public static void handle(FiberRouteAppendMessage message, IPayloadContext context) {
        // Handling is queued as work on the main thread, not run on the network thread.
        context.enqueueWork(() -> DroneFiberOpticClient.handleRouteAppend(message));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
