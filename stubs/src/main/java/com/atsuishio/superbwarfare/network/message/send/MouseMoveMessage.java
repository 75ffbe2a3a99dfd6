// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.network.message.send;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: the mouse speed for the drone linked to the sender's held monitor. */
public class MouseMoveMessage {
    private final double speedX;
    private final double speedY;

    public MouseMoveMessage(double speedX, double speedY) {
        this.speedX = speedX;
        this.speedY = speedY;
    }

    public static void encode(MouseMoveMessage message, FriendlyByteBuf buf) {
        buf.writeDouble(message.speedX);
        buf.writeDouble(message.speedY);
    }

    public static MouseMoveMessage decode(FriendlyByteBuf buf) {
        return new MouseMoveMessage(buf.readDouble(), buf.readDouble());
    }

    public static void handler(MouseMoveMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            ItemStack monitor = player == null ? ItemStack.f_41583_ : player.m_21205_();
            if (monitor.m_150930_(ModItems.MONITOR.get()) && monitor.m_41783_() != null) {
                DroneEntity drone = EntityFindUtil.findDrone(player.m_9236_(), monitor.m_41783_().m_128461_("LinkedDrone"));
                if (drone != null) drone.mouseInput(message.speedX, message.speedY);
            }
        });
        context.setPacketHandled(true);
    }
}
