/*
 * Carries a laser tower's entity id and whitelist names to the client. encode writes the id and
 * then the list, decode reads them in that same order, and handle queues
 * LaserTowerWhitelistScreen.open on the client dist before marking the packet handled.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** A laser tower's whitelist, sent so the client can open LaserTowerWhitelistScreen. */
public record OpenLaserTowerWhitelistMessage(int entityId, List<String> gamertags) {
    public static void encode(OpenLaserTowerWhitelistMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        // decode must read the fields in this order, so any change here needs the same change
        // there.
        buffer.m_236828_(message.gamertags, (FriendlyByteBuf buf, String gamertag) -> buf.m_130070_(gamertag));
    }

    public static OpenLaserTowerWhitelistMessage decode(FriendlyByteBuf buffer) {
        return new OpenLaserTowerWhitelistMessage(buffer.m_130242_(), buffer.m_236845_(FriendlyByteBuf::m_130277_));
    }

    public static void handle(OpenLaserTowerWhitelistMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> LaserTowerWhitelistScreen.open(message.entityId, message.gamertags)));
        context.setPacketHandled(true);
    }
}
