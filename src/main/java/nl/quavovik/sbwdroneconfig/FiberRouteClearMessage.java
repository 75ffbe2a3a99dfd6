/*
 * Tells the client to clear one drone's fiber cable route for a session and revision. The three
 * fields are written and read in the same order, and handle queues
 * DroneFiberOpticClient.handleRouteClear on the receiving side.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record FiberRouteClearMessage(
        UUID droneId,
        UUID sessionId,
        int revision
) {
    public static void encode(FiberRouteClearMessage message, FriendlyByteBuf buffer) {
        buffer.m_130077_(message.droneId);
        buffer.m_130077_(message.sessionId);
        buffer.m_130130_(message.revision);
    }

    public static FiberRouteClearMessage decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the two UUID reads and the int
        // read follow encode's field order.
        return new FiberRouteClearMessage(buffer.m_130259_(), buffer.m_130259_(), buffer.m_130242_());
    }

    public static void handle(FiberRouteClearMessage message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DroneFiberOpticClient.handleRouteClear(message));
        context.get().setPacketHandled(true);
    }
}
