/*
 * Client-to-server packet that adds or removes one gamertag on a laser tower entity's whitelist.
 * The entity is found by network id in the sender's level and passed to
 * LaserTowerDroneDefenseSystem, which decides permission and performs the change. On success the
 * sender gets an added or removed notice and the whitelist is reopened for them. A false result
 * gives the invalid notice and nothing is reopened.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public record UpdateLaserTowerWhitelistMessage(int entityId, String gamertag, boolean remove) {
    public static void encode(UpdateLaserTowerWhitelistMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        // Field order and the 64-character limit must match decode exactly.
        buffer.m_130072_(message.gamertag, 64);
        buffer.writeBoolean(message.remove);
    }

    public static UpdateLaserTowerWhitelistMessage decode(FriendlyByteBuf buffer) {
        return new UpdateLaserTowerWhitelistMessage(buffer.m_130242_(), buffer.m_130136_(64), buffer.readBoolean());
    }

    public static void handle(UpdateLaserTowerWhitelistMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            Entity entity = player.m_9236_().m_6815_(message.entityId());
            // canConfigure receives the looked-up entity as is, so its result alone gates the
            // change.
            if (!LaserTowerDroneDefenseSystem.canConfigure(player, entity)) {
                return;
            }

            // The remove flag picks both the operation here and the notice key below.
            boolean changed = message.remove()
                    ? LaserTowerDroneDefenseSystem.removeWhitelistedGamertag(entity, message.gamertag())
                    : LaserTowerDroneDefenseSystem.addWhitelistedGamertag(entity, message.gamertag());
            if (!changed) {
                player.m_5661_(Component.m_237115_("message.sbwdroneconfig.laser_tower_whitelist_invalid"), true);
                return;
            }

            player.m_5661_(
                    Component.m_237110_(
                            message.remove() ? "message.sbwdroneconfig.laser_tower_whitelist_removed" : "message.sbwdroneconfig.laser_tower_whitelist_added",
                            message.gamertag()
                    ),
                    true
            );
            LaserTowerDroneDefenseSystem.openWhitelist(player, entity);
        });
        context.setPacketHandled(true);
    }
}
