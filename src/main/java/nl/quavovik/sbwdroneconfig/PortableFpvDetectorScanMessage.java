/*
 * Sends detector scan results from the server to the client: range, targets, the selected target
 * and two status flags. The compact constructor normalises the target list, encode and decode keep
 * a matching field order, and handle passes the result to DroneJammerClient on the client thread.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PortableFpvDetectorScanMessage(
        int range,
        List<PortableFpvDetectorTarget> targets,
        UUID selectedTargetId,
        boolean detectorActive,
        boolean videoEnabled
) {
    /**
     * A null target list becomes empty, and the copy stops later changes to the caller's list from
     * reaching the message.
     */
    public PortableFpvDetectorScanMessage {
        targets = targets == null ? List.of() : List.copyOf(targets);
    }

    /**
     * Range 0, no targets and no selection; the video flag still comes from AddonConfig.
     */
    public static PortableFpvDetectorScanMessage empty(boolean detectorActive) {
        return new PortableFpvDetectorScanMessage(0, List.of(), null, detectorActive,
                AddonConfig.portableFpvDetectorVideoEnabled());
    }

    public static void encode(PortableFpvDetectorScanMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.range());
        buffer.m_130130_(message.targets().size());
        for (PortableFpvDetectorTarget target : message.targets()) {
            PortableFpvDetectorTarget.encode(target, buffer);
        }
        // A presence flag goes first because the selected id may be null; decode reads it to
        // decide whether a UUID follows.
        buffer.writeBoolean(message.selectedTargetId() != null);
        if (message.selectedTargetId() != null) {
            buffer.m_130077_(message.selectedTargetId());
        }
        buffer.writeBoolean(message.detectorActive());
        buffer.writeBoolean(message.videoEnabled());
    }

    public static PortableFpvDetectorScanMessage decode(FriendlyByteBuf buffer) {
        int range = buffer.m_130242_();
        // The decoded count is clamped to 0..64, so a negative count yields no targets and the
        // list never holds more than 64.
        int size = Math.max(0, Math.min(64, buffer.m_130242_()));
        List<PortableFpvDetectorTarget> targets = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            targets.add(PortableFpvDetectorTarget.decode(buffer));
        }
        UUID selectedTargetId = buffer.readBoolean() ? buffer.m_130259_() : null;
        boolean detectorActive = buffer.readBoolean();
        boolean videoEnabled = buffer.readBoolean();
        return new PortableFpvDetectorScanMessage(range, targets, selectedTargetId, detectorActive, videoEnabled);
    }

    /**
     * Work is queued for the main thread, and DistExecutor limits the handler to the client.
     */
    public static void handle(PortableFpvDetectorScanMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DroneJammerClient.handleDetectorScan(message)));
        contextSupplier.get().setPacketHandled(true);
    }
}
