package nl.quavovik.sbwdroneconfig;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request to add a pilot's name to, or remove it from, the whitelist of the jammer at
 * blockPos. A player name has at most 16 characters: encode and decode both pass that limit.
 */
public record UpdateJammerWhitelistMessage(BlockPos blockPos, String gamertag, boolean remove) {
    public static void encode(UpdateJammerWhitelistMessage message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.blockPos);
        buffer.m_130072_(message.gamertag, 16);
        buffer.writeBoolean(message.remove);
    }

    public static UpdateJammerWhitelistMessage decode(FriendlyByteBuf buffer) {
        return new UpdateJammerWhitelistMessage(buffer.m_130135_(), buffer.m_130136_(16), buffer.readBoolean());
    }

    public static void handle(UpdateJammerWhitelistMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            // The same checks as a range update.
            ConfigurableJammerBlockEntity jammer = UpdateJammerRangeMessage.configurableBy(player, message.blockPos);
            if (jammer == null) {
                return;
            }

            boolean changed = message.remove()
                    ? jammer.removeWhitelistedGamertag(message.gamertag())
                    : jammer.addWhitelistedGamertag(message.gamertag());
            if (!changed) {
                player.m_5661_(Component.m_237115_("message.sbwdroneconfig.jammer_whitelist_invalid"), true);
                return;
            }

            player.m_5661_(Component.m_237110_(message.remove() ? "message.sbwdroneconfig.jammer_whitelist_removed"
                    : "message.sbwdroneconfig.jammer_whitelist_added", message.gamertag()), true);
            // Reopened after a change, so the screen shows the new list.
            AddonNetwork.openJammerConfig(player, OpenJammerConfigMessage.fromBlockEntity(message.blockPos, jammer));
        });
        context.setPacketHandled(true);
    }
}
