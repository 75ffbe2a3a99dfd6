/*
 * Carries a cut-effect event to the client: the drone entity id, the fiber session id and a
 * position. encode and decode must keep the same field order. handle passes the message straight
 * to DroneFiberOpticClient.handleCutEffect and marks the packet handled.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record FiberCableCutEffectMessage(
        int droneEntityId,
        UUID sessionId,
        double x,
        double y,
        double z
) {
    public static void encode(FiberCableCutEffectMessage message, FriendlyByteBuf buf) {
        buf.m_130130_(message.droneEntityId);
        buf.m_130077_(message.sessionId);
        buf.writeDouble(message.x);
        buf.writeDouble(message.y);
        buf.writeDouble(message.z);
    }

    /**
     * Reads fields in exactly the order encode writes them; reordering either method alone
     * corrupts every field after the change.
     */
    public static FiberCableCutEffectMessage decode(FriendlyByteBuf buf) {
        return new FiberCableCutEffectMessage(
                buf.m_130242_(),
                buf.m_130259_(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble()
        );
    }

    public static void handle(FiberCableCutEffectMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        DroneFiberOpticClient.handleCutEffect(message);
        contextSupplier.get().setPacketHandled(true);
    }
}
