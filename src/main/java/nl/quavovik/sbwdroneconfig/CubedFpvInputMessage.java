/*
 * Carries one tick of drone input from client to server and applies it on the server thread after
 * validating it. encode and decode must keep the same field order: UUID, short keys, the two mouse
 * doubles, then the sequence. handle resolves the drone by UUID in the sender's level and checks
 * its type and the sender's linked monitor. Only then does it pass the input to
 * CubedFpvInputState.receive.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public record CubedFpvInputMessage(UUID droneUuid, short keys, double mouseX, double mouseY, int sequence) {
    public static CubedFpvInputMessage decode(FriendlyByteBuf buffer) {
        return new CubedFpvInputMessage(
                buffer.m_130259_(),
                buffer.readShort(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.m_130242_());
    }

    public static void encode(CubedFpvInputMessage message, FriendlyByteBuf buffer) {
        buffer.m_130077_(message.droneUuid);
        buffer.writeShort(message.keys);
        buffer.writeDouble(message.mouseX);
        buffer.writeDouble(message.mouseY);
        buffer.m_130130_(message.sequence);
    }

    public static void handle(CubedFpvInputMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The work is queued for the main server thread, so the entity lookup and the input state
        // changes run there and not on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || message.droneUuid == null) {
                return;
            }

            // The lookup only searches the sender's current level, so a drone in another level is
            // not found and the message is dropped.
            Entity entity = player.m_284548_().m_8791_(message.droneUuid);
            if (entity instanceof GlideBombEntity) {
                return;
            }
            if (!(entity instanceof CubedFpvDroneEntity)) {
                return;
            }
            if (!SbwCompat.isUsingLinkedMonitorForDrone(player, entity)) {
                return;
            }

            CubedFpvInputState.receive(
                    player,
                    entity,
                    message.keys,
                    message.mouseX,
                    message.mouseY,
                    message.sequence);
        });
        // This is marked before the queued work runs, so the packet counts as handled even when
        // the checks reject it.
        context.setPacketHandled(true);
    }
}
