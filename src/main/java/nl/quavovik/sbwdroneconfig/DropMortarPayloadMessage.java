/*
 * Sends a request with no fields from the client. On the server it asks DronePayloadSystem to drop
 * the mortar payload for the sending player.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Empty request from the drop key. The server finds the drone and runs every check.
 */
public record DropMortarPayloadMessage() {
    public static void encode(DropMortarPayloadMessage message, FriendlyByteBuf buffer) {
    }

    public static DropMortarPayloadMessage decode(FriendlyByteBuf buffer) {
        return new DropMortarPayloadMessage();
    }

    public static void handle(DropMortarPayloadMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Network handlers run off the main thread, so the drop is queued to run with the game
        // logic.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // getSender is null when no player sent the packet, and then nothing happens.
            if (player != null) {
                DronePayloadSystem.dropMortarPayload(player);
            }
        });
        context.setPacketHandled(true);
    }
}
