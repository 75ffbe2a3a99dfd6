/*
 * At the end of each server tick, finds every online player's active linked drone and sends that
 * player the drone's battery percentage. The percentage is read from a DroneInventoryContainer
 * wrapped around the drone. The client handler hands each message to DroneEnergyClient on the
 * client thread.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkEvent;

/** The charge of the batteries in the drone a pilot flies (NaN: none), sent to that pilot each tick for the HUDs. */
public record DroneBatteryMessage(UUID droneId, double percent) {
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // A player with no active drone gets no message, so the client keeps whatever value it
        // last stored for a drone.
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            Entity drone = SbwCompat.findActiveLinkedDrone(player);
            if (drone != null) {
                AddonNetwork.sendDroneBattery(player, new DroneBatteryMessage(drone.m_20148_(), new DroneInventoryContainer(drone).batteryPercent()));
            }
        }
    }

    /**
     * Writes the UUID and then the double; decode must read them back in the same order.
     */
    public static void encode(DroneBatteryMessage message, FriendlyByteBuf buffer) {
        buffer.m_130077_(message.droneId);
        buffer.writeDouble(message.percent);
    }

    public static DroneBatteryMessage decode(FriendlyByteBuf buffer) {
        return new DroneBatteryMessage(buffer.m_130259_(), buffer.readDouble());
    }

    public static void handle(DroneBatteryMessage message, Supplier<NetworkEvent.Context> context) {
        // enqueueWork moves the map update onto the client's main thread instead of the network
        // thread.
        context.get().enqueueWork(() -> DroneEnergyClient.handleBattery(message));
        context.get().setPacketHandled(true);
    }
}
