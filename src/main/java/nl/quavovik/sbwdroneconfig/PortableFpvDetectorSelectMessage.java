/*
 * Sends the client's chosen detector target to the server, which applies it for the sending
 * player; a null id travels as a false flag and decodes back to null.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record PortableFpvDetectorSelectMessage(UUID targetId) {
    public static void encode(PortableFpvDetectorSelectMessage message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.targetId() != null);
        if (message.targetId() != null) {
            buffer.m_130077_(message.targetId());
        }
    }

    public static PortableFpvDetectorSelectMessage decode(FriendlyByteBuf buffer) {
        UUID targetId = buffer.readBoolean() ? buffer.m_130259_() : null;
        return new PortableFpvDetectorSelectMessage(targetId);
    }

    /**
     * Runs on the server thread and is dropped when the context has no sending player.
     */
    public static void handle(PortableFpvDetectorSelectMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                PortableFpvDetectorServer.selectTarget(player, message.targetId());
            }
        });
        context.setPacketHandled(true);
    }
}
