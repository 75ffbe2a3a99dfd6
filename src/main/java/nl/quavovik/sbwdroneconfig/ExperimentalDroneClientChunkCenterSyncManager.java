/*
 * Points a player's client chunk-cache center at a followed drone's chunk and later restores it to
 * the player's own chunk. Sessions are keyed by player UUID in a shared static map: touch creates
 * or re-targets a session and sends a ClientboundSetChunkCacheCenterPacket when the drone changes
 * chunk, while release removes the session and sends a restore packet. clear and the three event
 * handlers drop sessions without sending anything.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ExperimentalDroneClientChunkCenterSyncManager {
    /**
     * One session per player UUID; an entry exists only between a passing touch and the next
     * release or clear.
     */
    private static final Map<UUID, Session> ACTIVE_SESSIONS = new HashMap<>();

    private ExperimentalDroneClientChunkCenterSyncManager() {
    }

    public static void touch(ServerPlayer player, Entity drone) {
        // Any failed check releases the session, pointing the client's center back at the
        // player's chunk.
        if (!AddonConfig.experimentalDroneClientChunkCenterSync()
                || !(drone.m_9236_() instanceof ServerLevel serverLevel)
                || player.m_284548_() != serverLevel
                || !drone.m_6084_()) {
            release(player);
            return;
        }

        // A fresh session only matches a dimension and drone after begin has set them.
        Session session = ACTIVE_SESSIONS.computeIfAbsent(player.m_20148_(), ignored -> new Session());
        // A session that last tracked another dimension or drone is re-targeted with the drone's
        // current chunk recorded and no packet sent. So the first packet goes out on a later
        // touch, once the drone's chunk differs from that recorded one.
        if (!session.matches(serverLevel.m_46472_(), drone.m_20148_())) {
            session.begin(serverLevel.m_46472_(), drone.m_20148_(), new ChunkPos(drone.m_20183_()));
            return;
        }

        // For example, recorded (3,4) and drone now at (3,5) sends center x=3, z=5 and stores
        // (3,5); a drone still at (3,4) sends nothing.
        session.sendIfChanged(player, new ChunkPos(drone.m_20183_()));
    }

    /**
     * A null player or a player without a session makes no change and sends nothing.
     */
    public static void release(ServerPlayer player) {
        if (player == null) {
            return;
        }

        Session session = ACTIVE_SESSIONS.remove(player.m_20148_());
        if (session != null) {
            session.sendRestore(player, player.m_146902_());
        }
    }

    /**
     * Unlike release, this drops the session without sending a restore packet.
     */
    public static void clear(ServerPlayer player) {
        if (player != null) {
            ACTIVE_SESSIONS.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ACTIVE_SESSIONS.clear();
    }

    private static final class Session {
        private ResourceKey<net.minecraft.world.level.Level> dimension = net.minecraft.world.level.Level.f_46428_;
        private UUID droneUuid = new UUID(0L, 0L);
        /**
         * Null until begin runs; sendIfChanged treats null as changed and sends.
         */
        private ChunkPos lastTrackedCenter;

        private boolean matches(ResourceKey<net.minecraft.world.level.Level> dimension, UUID droneUuid) {
            return this.dimension.equals(dimension) && this.droneUuid.equals(droneUuid);
        }

        private void begin(ResourceKey<net.minecraft.world.level.Level> dimension, UUID droneUuid, ChunkPos initialCenter) {
            this.dimension = dimension;
            this.droneUuid = droneUuid;
            this.lastTrackedCenter = initialCenter;
        }

        private void sendIfChanged(ServerPlayer player, ChunkPos center) {
            if (lastTrackedCenter != null && lastTrackedCenter.equals(center)) {
                return;
            }

            ChunkPos previous = lastTrackedCenter;
            player.f_8906_.m_9829_(new ClientboundSetChunkCacheCenterPacket(center.f_45578_, center.f_45579_));
            lastTrackedCenter = center;
            SbwDroneRangeConfig.LOGGER.info(
                    "Experimental drone client chunk center for {}: {} -> {}",
                    player.m_36316_().getName(),
                    previous == null ? "none" : previous,
                    center
            );
        }

        /**
         * The packet is always sent, even when the center is unchanged. Logging is skipped when no
         * center was tracked or the center did not move.
         */
        private void sendRestore(ServerPlayer player, ChunkPos center) {
            ChunkPos previous = lastTrackedCenter;
            player.f_8906_.m_9829_(new ClientboundSetChunkCacheCenterPacket(center.f_45578_, center.f_45579_));
            lastTrackedCenter = center;
            if (previous == null || previous.equals(center)) {
                return;
            }
            SbwDroneRangeConfig.LOGGER.info(
                    "Experimental drone client chunk center for {}: {} -> {}",
                    player.m_36316_().getName(),
                    previous,
                    center
            );
        }
    }
}
