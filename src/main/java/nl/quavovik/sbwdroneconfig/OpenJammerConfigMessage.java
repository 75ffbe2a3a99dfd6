/*
 * Carries a snapshot of one jammer's settings from the server to the client, where it opens the
 * jammer configuration screen. fromBlockEntity fills it from a block entity, encode and decode
 * move it through the network buffer in one fixed field order, and handle opens the screen on the
 * client's main thread.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record OpenJammerConfigMessage(
        BlockPos blockPos,
        int range,
        int minRange,
        int maxRange,
        boolean longRangeTower,
        int energy,
        int maxEnergy,
        boolean charging,
        boolean operational,
        List<String> whitelistedGamertags
) {
    /**
     * Short form: range limits 4 to 100, not long range, zero energy, not charging and not
     * operational.
     */
    public OpenJammerConfigMessage(BlockPos blockPos, int range, List<String> whitelistedGamertags) {
        this(blockPos, range, 4, 100, false, 0, 0, false, false, whitelistedGamertags);
    }

    /**
     * Only a RadarJammerTowerBlockEntity supplies energy and status; other jammers send zeros and
     * false.
     */
    public static OpenJammerConfigMessage fromBlockEntity(BlockPos blockPos, ConfigurableJammerBlockEntity blockEntity) {
        int energy = 0;
        int maxEnergy = 0;
        boolean charging = false;
        boolean operational = false;

        if (blockEntity instanceof RadarJammerTowerBlockEntity tower) {
            energy = tower.getEnergy();
            maxEnergy = tower.getMaxEnergy();
            charging = tower.isCharging();
            operational = tower.isOperational();
        }

        return new OpenJammerConfigMessage(
                blockPos,
                blockEntity.getJammerRange(),
                blockEntity.getMinJammerRange(),
                blockEntity.getMaxJammerRange(),
                blockEntity.isLongRangeTower(),
                energy,
                maxEnergy,
                charging,
                operational,
                blockEntity.getWhitelistedGamertags());
    }

    /**
     * The write order must match decode exactly: position, range, min, max, long-range flag,
     * energy, max energy, charging, operational, gamertags.
     */
    public static void encode(OpenJammerConfigMessage message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.blockPos);
        buffer.m_130130_(message.range);
        buffer.m_130130_(message.minRange);
        buffer.m_130130_(message.maxRange);
        buffer.writeBoolean(message.longRangeTower);
        buffer.m_130130_(message.energy);
        buffer.m_130130_(message.maxEnergy);
        buffer.writeBoolean(message.charging);
        buffer.writeBoolean(message.operational);
        // The list is written as a count followed by each string.
        buffer.m_236828_(message.whitelistedGamertags, (FriendlyByteBuf buf, String gamertag) -> buf.m_130070_(gamertag));
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads follow the order the fields
     * were written.
     */
    public static OpenJammerConfigMessage decode(FriendlyByteBuf buffer) {
        return new OpenJammerConfigMessage(
                buffer.m_130135_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.m_236845_(FriendlyByteBuf::m_130277_));
    }

    /**
     * enqueueWork moves the work onto the main thread, and DistExecutor keeps JammerScreen from
     * being touched outside the client.
     */
    public static void handle(OpenJammerConfigMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> JammerScreen.open(message)));
        context.setPacketHandled(true);
    }
}
