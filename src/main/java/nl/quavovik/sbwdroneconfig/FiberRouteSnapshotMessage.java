/*
 * Carries a drone's fiber cable route snapshot across the network: two UUIDs, an entity id, a
 * revision and ordered x/y/z points. encode writes the header fields, then a point count, then
 * three doubles per point, and decode must read them back in exactly that order. handle passes the
 * decoded message to DroneFiberOpticClient.handleRouteSnapshot through the context's work queue.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record FiberRouteSnapshotMessage(
        UUID droneId,
        int droneEntityId,
        UUID sessionId,
        int revision,
        List<FiberCableRouteState.RoutePoint> points) {
    /**
     * Upper bound on how many points decode keeps, whatever count the buffer claims.
     */
    private static final int HARD_POINT_LIMIT = 2048;

    public FiberRouteSnapshotMessage {
        // Copying into an unmodifiable list keeps later changes to the caller's list out of the
        // message; a null list or null element throws.
        points = List.copyOf(points);
    }

    public static void encode(FiberRouteSnapshotMessage message, FriendlyByteBuf buffer) {
        buffer.m_130077_(message.droneId);
        buffer.m_130130_(message.droneEntityId);
        buffer.m_130077_(message.sessionId);
        buffer.m_130130_(message.revision);
        buffer.m_130130_(message.points.size());
        for (FiberCableRouteState.RoutePoint point : message.points) {
            buffer.writeDouble(point.x());
            buffer.writeDouble(point.y());
            buffer.writeDouble(point.z());
        }
    }

    public static FiberRouteSnapshotMessage decode(FriendlyByteBuf buffer) {
        UUID droneId = buffer.m_130259_();
        int droneEntityId = buffer.m_130242_();
        UUID sessionId = buffer.m_130259_();
        int revision = buffer.m_130242_();
        // A negative count is treated as zero, so no points are read.
        int encodedCount = Math.max(0, buffer.m_130242_());
        // Every encoded point is read, but only finite points within the hard limit are kept.
        int retainedCount = Math.min(HARD_POINT_LIMIT, encodedCount);
        List<FiberCableRouteState.RoutePoint> points = new ArrayList<>(retainedCount);
        // Reading past the limit leaves the buffer positioned after the last point; a count of
        // 3000 reads 3000 triples but keeps at most the first 2048.
        for (int index = 0; index < encodedCount; index++) {
            FiberCableRouteState.RoutePoint point = new FiberCableRouteState.RoutePoint(
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble());
            // The check uses the read index rather than the kept size, so a dropped non-finite
            // point does not let a later point past the limit.
            if (index < retainedCount && point.isFinite()) {
                points.add(point);
            }
        }
        return new FiberRouteSnapshotMessage(droneId, droneEntityId, sessionId, revision, points);
    }

    public static void handle(FiberRouteSnapshotMessage message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DroneFiberOpticClient.handleRouteSnapshot(message));
        context.get().setPacketHandled(true);
    }
}
