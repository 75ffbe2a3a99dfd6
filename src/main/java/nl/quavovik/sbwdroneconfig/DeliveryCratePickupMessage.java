/*
 * Mirrors the deploy request with an empty client-to-server packet. On the server thread it asks
 * the sender's controlled delivery drone to pick up an extraction crate, and replies with a status
 * message when no drone is controlled or a crate is already attached.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public record DeliveryCratePickupMessage() {
    public static void encode(DeliveryCratePickupMessage message, FriendlyByteBuf buffer) {
    }

    public static DeliveryCratePickupMessage decode(FriendlyByteBuf buffer) {
        return new DeliveryCratePickupMessage();
    }

    public static void handle(DeliveryCratePickupMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            DeliveryDroneEntity drone = findControlledDeliveryDrone(player);
            if (drone == null) {
                player.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_no_drone"), true);
                return;
            }

            // Pickup is refused while a crate is mounted, the reverse of the deploy check.
            if (drone.hasMountedExtractionCrate()) {
                player.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_crate_already_attached"), true);
                return;
            }

            drone.tryPickupExtractionCrate(player);
        });
        context.setPacketHandled(true);
    }

    private static DeliveryDroneEntity findControlledDeliveryDrone(ServerPlayer player) {
        Entity active = SbwCompat.findActiveLinkedDrone(player);
        // A drone found by link alone is not enough; the player must also be using the linked
        // monitor for it.
        if (active instanceof DeliveryDroneEntity deliveryDrone && SbwCompat.isUsingLinkedMonitorForDrone(player, deliveryDrone)) {
            return deliveryDrone;
        }
        return null;
    }
}
