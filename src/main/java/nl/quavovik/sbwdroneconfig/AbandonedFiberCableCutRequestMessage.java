/*
 * Carries a client's request to cut one abandoned cable: the cable id, the segment index the
 * client claims it hit, and the hit point. encode and decode must keep the same field order.
 * handle passes the request to AbandonedFiberCableManager.handleCutRequest, which checks the
 * claimed values against the server's own data.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request om een abandoned record te verwijderen.
 */
public record AbandonedFiberCableCutRequestMessage(
        UUID cableId,
        int claimedSegmentIndex,
        double hitX,
        double hitY,
        double hitZ) {
    public AbandonedFiberCableCutRequestMessage(UUID cableId, int claimedSegmentIndex, Vec3 hitPosition) {
        // A missing hit position becomes NaN coordinates, and the server's finiteness check then
        // rejects the request.
        this(cableId,
                claimedSegmentIndex,
                hitPosition == null ? Double.NaN : hitPosition.f_82479_,
                hitPosition == null ? Double.NaN : hitPosition.f_82480_,
                hitPosition == null ? Double.NaN : hitPosition.f_82481_);
    }

    public static void encode(AbandonedFiberCableCutRequestMessage message, FriendlyByteBuf buffer) {
        buffer.m_130077_(message.cableId);
        buffer.m_130130_(message.claimedSegmentIndex);
        buffer.writeDouble(message.hitX);
        buffer.writeDouble(message.hitY);
        buffer.writeDouble(message.hitZ);
    }

    public static AbandonedFiberCableCutRequestMessage decode(FriendlyByteBuf buffer) {
        return new AbandonedFiberCableCutRequestMessage(
                buffer.m_130259_(),
                buffer.m_130242_(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble());
    }

    /**
     * Valideer de request server-side en verwijder het record als de speler het mag knippen.
     */
    public static void handle(AbandonedFiberCableCutRequestMessage message,
                              Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork runs the lambda later on the main server thread, where level data may be
        // read and changed; the packet is marked handled at once.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            AbandonedFiberCableManager.handleCutRequest(sender, message);
        });
        context.setPacketHandled(true);
    }

    /**
     * Bouw het door de client opgegeven raakpunt.
     */
    Vec3 claimedHitPosition() {
        // Built from the raw network doubles with no checks, so the result may be NaN or infinite.
        return new Vec3(this.hitX, this.hitY, this.hitZ);
    }
}
