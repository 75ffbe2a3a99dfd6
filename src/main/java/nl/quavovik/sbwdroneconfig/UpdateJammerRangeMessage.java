/*
 * Client-to-server packet asking to set a jammer block entity's range. encode and decode write and
 * read the position, then the range, in the same order. handle runs on the server's work queue and
 * looks up the jammer through configurableBy. It then clamps the range to the jammer's own limits,
 * stores it and reports the stored value back to the sender.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record UpdateJammerRangeMessage(BlockPos blockPos, int range) {
    public static void encode(UpdateJammerRangeMessage message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.blockPos);
        buffer.m_130130_(message.range);
    }

    public static UpdateJammerRangeMessage decode(FriendlyByteBuf buffer) {
        return new UpdateJammerRangeMessage(buffer.m_130135_(), buffer.m_130242_());
    }

    public static void handle(UpdateJammerRangeMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The lambda is queued rather than run inline, so the world lookup and the change happen
        // on the main server thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            ConfigurableJammerBlockEntity jammer = configurableBy(player, message.blockPos);
            if (jammer == null) {
                return;
            }

            // Clamp example: with limits 8 and 64, a request of 100 stores 64 and a request of 2
            // stores 8. The reply shows the clamped number, not the requested one.
            int clampedRange = Math.max(jammer.getMinJammerRange(), Math.min(jammer.getMaxJammerRange(), message.range));
            jammer.setJammerRange(clampedRange);
            player.m_5661_(Component.m_237110_("message.sbwdroneconfig.jammer_range_updated", clampedRange), true);
        });
        // Marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }

    /** Null unless the block entity is a ConfigurableJammerBlockEntity, the player passes the 12.0 distance check against blockPos, and canConfigure accepts the player. */
    static ConfigurableJammerBlockEntity configurableBy(ServerPlayer player, BlockPos blockPos) {
        BlockEntity blockEntity = player.m_9236_().m_7702_(blockPos);
        if (!(blockEntity instanceof ConfigurableJammerBlockEntity jammer)
                || player.m_20183_().m_123314_(blockPos, 12.0D) == false
                || !jammer.canConfigure(player)) {
            return null;
        }
        return jammer;
    }
}
