/*
 * Carries a vehicle's entity id and net-active flag to the client; encode and decode must keep the
 * same field order, id first and flag second. handle queues the work onto the game thread, runs
 * VehicleAntiDroneNetClient only on the client side, and marks the packet handled.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record VehicleAntiDroneNetStateMessage(int entityId, boolean active) {
    public static void encode(VehicleAntiDroneNetStateMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        buffer.writeBoolean(message.active);
    }

    public static VehicleAntiDroneNetStateMessage decode(FriendlyByteBuf buffer) {
        return new VehicleAntiDroneNetStateMessage(buffer.m_130242_(), buffer.readBoolean());
    }

    public static void handle(VehicleAntiDroneNetStateMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> VehicleAntiDroneNetClient.handleVehicleNetState(message)));
        context.setPacketHandled(true);
    }
}
