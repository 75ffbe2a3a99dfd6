/*
 * Client-to-server request to cut a drone's fiber cable, naming the drone, its session, the route
 * revision and segment the client saw, and the hit point. Because those are only the client's
 * claims, handle queues the work and passes the sender to FiberCableCutSystem.handleCutRequest for
 * checking.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record FiberCableCutRequestMessage(
        int droneEntityId,
        UUID sessionId,
        int claimedRevision,
        int claimedSegmentIndex,
        double hitX,
        double hitY,
        double hitZ
) {
    /**
     * Convenience constructor for a Vec3 hit; a null hit becomes NaN in all three coordinates
     * instead of failing.
     */
    public FiberCableCutRequestMessage(
            int droneEntityId,
            UUID sessionId,
            int claimedRevision,
            int claimedSegmentIndex,
            Vec3 hitPosition
    ) {
        this(
                droneEntityId,
                sessionId,
                claimedRevision,
                claimedSegmentIndex,
                hitPosition == null ? Double.NaN : hitPosition.f_82479_,
                hitPosition == null ? Double.NaN : hitPosition.f_82480_,
                hitPosition == null ? Double.NaN : hitPosition.f_82481_
        );
    }

    public static void encode(FiberCableCutRequestMessage message, FriendlyByteBuf buf) {
        buf.m_130130_(message.droneEntityId);
        buf.m_130077_(message.sessionId);
        buf.m_130130_(message.claimedRevision);
        buf.m_130130_(message.claimedSegmentIndex);
        buf.writeDouble(message.hitX);
        buf.writeDouble(message.hitY);
        buf.writeDouble(message.hitZ);
    }

    /**
     * Field order must mirror encode: id, UUID, revision, segment, then x, y and z.
     */
    public static FiberCableCutRequestMessage decode(FriendlyByteBuf buf) {
        return new FiberCableCutRequestMessage(
                buf.m_130242_(),
                buf.m_130259_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble()
        );
    }

    public static void handle(FiberCableCutRequestMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Runs the cut on the server's main thread; the packet is marked handled right away,
        // before that work runs.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            FiberCableCutSystem.handleCutRequest(sender, message);
        });
        context.setPacketHandled(true);
    }

    /**
     * Rebuilds the claimed point, which holds NaN components when the client sent no hit position.
     */
    Vec3 claimedHitPosition() {
        return new Vec3(hitX, hitY, hitZ);
    }
}
