/*
 * Carries a batch of fiber cable route points for one drone over a Forge network channel. encode
 * writes two UUIDs, the entity id, both revisions, a point count and three doubles per point, and
 * decode reads them back in that same order. handle then queues the message for
 * DroneFiberOpticClient.handleRouteAppend on the receiving side. The compact constructor copies
 * the points into an unmodifiable list, so each message holds a fixed snapshot.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record FiberRouteAppendMessage(
        UUID droneId,
        int droneEntityId,
        UUID sessionId,
        int previousRevision,
        int revision,
        List<FiberCableRouteState.RoutePoint> points
) {
    /**
     * Caps how many points decode keeps from one message; any extra points are still read off the
     * buffer and then dropped.
     */
    private static final int HARD_APPEND_LIMIT = 128;

    public FiberRouteAppendMessage {
        points = List.copyOf(points);
    }

    public static void encode(FiberRouteAppendMessage message, FriendlyByteBuf buffer) {
        buffer.m_130077_(message.droneId);
        buffer.m_130130_(message.droneEntityId);
        buffer.m_130077_(message.sessionId);
        buffer.m_130130_(message.previousRevision);
        buffer.m_130130_(message.revision);
        // The count is written before the points so that decode knows how many triples of doubles
        // follow.
        buffer.m_130130_(message.points.size());
        for (FiberCableRouteState.RoutePoint point : message.points) {
            buffer.writeDouble(point.x());
            buffer.writeDouble(point.y());
            buffer.writeDouble(point.z());
        }
    }

    public static FiberRouteAppendMessage decode(FriendlyByteBuf buffer) {
        UUID droneId = buffer.m_130259_();
        int droneEntityId = buffer.m_130242_();
        UUID sessionId = buffer.m_130259_();
        int previousRevision = buffer.m_130242_();
        int revision = buffer.m_130242_();
        // A negative count becomes 0, so no points are read. For example, a count of 200 gives a
        // retainedCount of 128: all 200 points are read and at most the first 128 are kept.
        int encodedCount = Math.max(0, buffer.m_130242_());
        int retainedCount = Math.min(HARD_APPEND_LIMIT, encodedCount);
        List<FiberCableRouteState.RoutePoint> points = new ArrayList<>(retainedCount);
        // Every encoded point is read to consume the buffer, but only the first retainedCount are kept.
        for (int index = 0; index < encodedCount; index++) {
            FiberCableRouteState.RoutePoint point = new FiberCableRouteState.RoutePoint(
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble()
            );
            // Points whose isFinite() is false are skipped, so the kept list can be shorter than
            // retainedCount.
            if (index < retainedCount && point.isFinite()) {
                points.add(point);
            }
        }
        return new FiberRouteAppendMessage(droneId, droneEntityId, sessionId, previousRevision, revision, points);
    }

    public static void handle(FiberRouteAppendMessage message, Supplier<NetworkEvent.Context> context) {
        // The handler is queued rather than run inline, and the packet is marked handled straight
        // away.
        context.get().enqueueWork(() -> DroneFiberOpticClient.handleRouteAppend(message));
        context.get().setPacketHandled(true);
    }
}
