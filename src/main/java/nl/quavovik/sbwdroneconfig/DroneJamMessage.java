package nl.quavovik.sbwdroneconfig;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** The jam the server's travel step applied to a drone, sent to the players who see it for their HUDs; 0 ends it. */
public record DroneJamMessage(UUID droneId, float progress) {
    public static void encode(DroneJamMessage message, FriendlyByteBuf buffer) {
        buffer.m_130077_(message.droneId);
        buffer.writeFloat(message.progress);
    }

    public static DroneJamMessage decode(FriendlyByteBuf buffer) {
        return new DroneJamMessage(buffer.m_130259_(), buffer.readFloat());
    }

    public static void handle(DroneJamMessage message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DroneJamOverlayClient.handleJam(message));
        context.get().setPacketHandled(true);
    }
}
