/*
 * touchBody takes the player's tracking position and builds the square of chunks within RADIUS
 * around it. It then releases that player's leases in every other level and renews them in the
 * current level, stamped with the level's game time. At the end of each server tick, every level's
 * DroneChunkLeases runs with a backend that adds, checks and removes tickets on that level's chunk
 * cache. Server stop removes all tickets and empties the map, and releaseBody ends a player's
 * lease in every level.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps the chunks around each watched drone loaded through the server's region tickets. Each player leases the
 * square around its tracking position; the leases of a level are merged into tickets once per server tick.
 */
final class ChunkTicketManager {
    private static final TicketType<ChunkPos> TICKET = TicketType.m_9462_("sbwdroneconfig_drone_view", Comparator.comparingLong(ChunkPos::m_45588_));
    /**
     * A RADIUS of 2 gives a 5 by 5 square of 25 chunks per player. The same value is also the
     * ticket distance in both add and remove.
     */
    private static final int RADIUS = 2;
    /**
     * These four limits are handed to DroneChunkLeases; this class applies none of them itself.
     */
    private static final int TICKET_LIMIT = 256;
    private static final int PLAYER_LIMIT = 16;
    private static final int STARTS_PER_TICK = 8;
    private static final int PENDING_LIMIT = 16;
    private static final Map<ServerLevel, DroneChunkLeases<UUID>> LEASES = new HashMap<>();

    private ChunkTicketManager() {
    }

    static void touchBody(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 center = DroneClientChunkSyncManager.trackingPosition(player);
        int centerX = DroneChunkGeometry.chunk(center.f_82479_);
        int centerZ = DroneChunkGeometry.chunk(center.f_82481_);
        Set<Long> chunks = new LinkedHashSet<>();
        // Example: a centre chunk of (3, -1) gives x from 1 to 5 and z from -3 to 1, which is 25
        // packed positions in x-major insertion order.
        for (int x = centerX - RADIUS; x <= centerX + RADIUS; x++) {
            for (int z = centerZ - RADIUS; z <= centerZ + RADIUS; z++) {
                chunks.add(ChunkPos.m_45589_(x, z));
            }
        }
        // A player who changed level keeps no lease in the old one.
        for (Map.Entry<ServerLevel, DroneChunkLeases<UUID>> entry : LEASES.entrySet()) {
            if (entry.getKey() != level) entry.getValue().release(player.m_20148_());
        }
        LEASES.computeIfAbsent(level, ignored -> new DroneChunkLeases<>(TICKET_LIMIT, PLAYER_LIMIT))
            .touch(player.m_20148_(), chunks, level.m_46467_());
    }

    static void releaseBody(ServerPlayer player) {
        LEASES.values().forEach(leases -> leases.release(player.m_20148_()));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase passes, so the leases tick once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        LEASES.forEach((level, leases) -> leases.tick(level.m_46467_(), STARTS_PER_TICK, PENDING_LIMIT, backend(level)));
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        // The tickets are removed through each backend before the map is emptied. Clearing the map
        // first would lose the levels they belong to.
        LEASES.forEach((level, leases) -> leases.clear(backend(level)));
        LEASES.clear();
    }

    private static DroneChunkLeases.Backend backend(ServerLevel level) {
        ServerChunkCache cache = level.m_7726_();
        return new DroneChunkLeases.Backend() {
            @Override
            public void add(long chunk) {
                ChunkPos pos = new ChunkPos(chunk);
                // Add and remove pass the same ticket type, position key and RADIUS, so each
                // removal matches the ticket that was added.
                cache.m_8387_(TICKET, pos, RADIUS, pos);
            }

            @Override
            public boolean ready(long chunk) {
                ChunkPos pos = new ChunkPos(chunk);
                return cache.m_5563_(pos.f_45578_, pos.f_45579_);
            }

            @Override
            public void remove(long chunk) {
                ChunkPos pos = new ChunkPos(chunk);
                cache.m_8438_(TICKET, pos, RADIUS, pos);
            }
        };
    }
}
