/*
 * Carries an empty deploy request from client to server. On the server thread it releases the
 * mounted extraction crate of the delivery drone the sender is controlling, and replies with a
 * status message when there is no such drone or no crate.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public record DeliveryCrateDeployMessage() {
    /**
     * There are no fields, so nothing is written and decode only creates a new instance.
     */
    public static void encode(DeliveryCrateDeployMessage message, FriendlyByteBuf buffer) {
    }

    public static DeliveryCrateDeployMessage decode(FriendlyByteBuf buffer) {
        return new DeliveryCrateDeployMessage();
    }

    public static void handle(DeliveryCrateDeployMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Work is queued rather than run here so that entity state is changed on the server's main
        // thread.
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

            if (!drone.hasMountedExtractionCrate()) {
                player.m_5661_(Component.m_237115_("message.sbwdroneconfig.delivery_crate_missing"), true);
                return;
            }

            drone.tryDeployMountedExtractionCrate(player);
        });
        context.setPacketHandled(true);
    }

    private static DeliveryDroneEntity findControlledDeliveryDrone(ServerPlayer player) {
        Entity active = SbwCompat.findActiveLinkedDrone(player);
        // Both conditions must hold: the active linked drone is a delivery drone and the player is
        // using the linked monitor for it.
        if (active instanceof DeliveryDroneEntity deliveryDrone && SbwCompat.isUsingLinkedMonitorForDrone(player, deliveryDrone)) {
            return deliveryDrone;
        }
        return null;
    }
}
