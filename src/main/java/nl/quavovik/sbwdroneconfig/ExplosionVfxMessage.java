/*
 * Carries one explosion from server to client as a fixed binary layout, so decode must read fields
 * in exactly the order encode writes them. handle passes the decoded message straight to
 * ExplosionVfxClient.receive and marks the packet handled.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/** Server-to-client notification about an explosion, used for its client-side effects. */
public record ExplosionVfxMessage(double x, double y, double z, float radius, int profile,
        long start, long seed, boolean suppress, ResourceLocation dimension) {
    public static void encode(ExplosionVfxMessage message, FriendlyByteBuf buf) {
        buf.writeDouble(message.x); buf.writeDouble(message.y); buf.writeDouble(message.z);
        // profile travels as one byte and is read back unsigned, so only 0 to 255 survive; higher
        // bits are lost.
        buf.writeFloat(message.radius); buf.writeByte(message.profile); buf.writeLong(message.start);
        buf.writeLong(message.seed);
        buf.writeBoolean(message.suppress);
        buf.m_130085_(message.dimension);
    }
    public static ExplosionVfxMessage decode(FriendlyByteBuf buf) {
        return new ExplosionVfxMessage(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readUnsignedByte(), buf.readLong(), buf.readLong(), buf.readBoolean(), buf.m_130281_());
    }
    public static void handle(ExplosionVfxMessage message, Supplier<NetworkEvent.Context> context) {
        ExplosionVfxClient.receive(message); context.get().setPacketHandled(true);
    }
}
