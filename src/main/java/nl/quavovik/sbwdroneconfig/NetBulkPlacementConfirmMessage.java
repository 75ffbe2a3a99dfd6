/*
 * Carries a confirmed bulk net selection from client to server: the item id, both corners, plane
 * axis, facing, dimension and session id. encode and decode must read and write the fields in the
 * same order, and handle passes the decoded message to NetBulkPlacementServer.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record NetBulkPlacementConfirmMessage(
    ResourceLocation itemId,
    BlockPos pos1,
    BlockPos pos2,
    Direction.Axis planeAxis,
    Direction facing,
    ResourceLocation dimension,
    UUID sessionId
) {
    public static void encode(NetBulkPlacementConfirmMessage message, FriendlyByteBuf buffer) {
        buffer.m_130085_(message.itemId);
        buffer.m_130064_(message.pos1);
        buffer.m_130064_(message.pos2);
        buffer.m_130068_(message.planeAxis);
        buffer.m_130068_(message.facing);
        buffer.m_130085_(message.dimension);
        // The session id is written last, and decode reads it last.
        buffer.m_130077_(message.sessionId);
    }

    public static NetBulkPlacementConfirmMessage decode(FriendlyByteBuf buffer) {
        return new NetBulkPlacementConfirmMessage(
            buffer.m_130281_(),
            buffer.m_130135_(),
            buffer.m_130135_(),
            buffer.m_130066_(Direction.Axis.class),
            buffer.m_130066_(Direction.class),
            buffer.m_130281_(),
            buffer.m_130259_()
        );
    }

    public static void handle(NetBulkPlacementConfirmMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The server handler runs as queued work rather than directly in the packet callback; a
        // message with no sender is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                NetBulkPlacementServer.handleConfirm(sender, message);
            }
        });
        // The packet is marked handled at once, whether or not the queued work finds a sender.
        context.setPacketHandled(true);
    }
}
