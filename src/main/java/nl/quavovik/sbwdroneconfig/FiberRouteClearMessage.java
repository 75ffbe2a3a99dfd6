package nl.quavovik.sbwdroneconfig;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Ends a route session on the receiving side. It carries no points.
 */
public record FiberRouteClearMessage(
        UUID droneId,
        UUID sessionId,
        int revision
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FiberRouteClearMessage> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("sbwdroneconfig", "fiber_route_clear")
    );

    /**
     * Write order must match the read order in decode.
     */
    public static void encode(FiberRouteClearMessage message, FriendlyByteBuf buffer) {
        buffer.writeUUID(message.droneId);
        buffer.writeUUID(message.sessionId);
        buffer.writeVarInt(message.revision);
    }

    public static FiberRouteClearMessage decode(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the reads follow the encode order.
        return new FiberRouteClearMessage(buffer.readUUID(), buffer.readUUID(), buffer.readVarInt());
    }

    public static void handle(FiberRouteClearMessage message, IPayloadContext context) {
        context.enqueueWork(() -> DroneFiberOpticClient.handleRouteClear(message));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
