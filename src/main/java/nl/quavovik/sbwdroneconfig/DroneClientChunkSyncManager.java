/*
 * Tracks players who watch a linked drone through FPV goggles and a monitor, so their tracking
 * position follows the drone. At the end of each server tick, players with an active linked drone
 * and goggles are touched into VIEWS. Every stored view is then rechecked: invalid ones are
 * released, while valid ones renew ChunkTicketManager's body entry and make a level call for the
 * player when the tracked section changes. Login, logout, dimension change and death stop monitor
 * use and release the view, and server stop clears both maps.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DroneClientChunkSyncManager {

    /**
     * Keeps the exact player instance, so that a lookup can detect a different player object under
     * the same UUID.
     */
    private record View(ServerPlayer player, Entity drone) {}

    private static final Map<UUID, View> VIEWS = new HashMap<>();
    /**
     * Holds the last section per player, so the level call in moveIfNeeded runs only on section
     * changes.
     */
    private static final Map<UUID, SectionPos> MOVED = new HashMap<>();

    private DroneClientChunkSyncManager() {}

    /**
     * The radius argument is not read. Invalid pairs are ignored here without dropping an existing
     * view, and the tick loop releases those.
     */
    public static void touch(ServerPlayer player, Entity drone, int ignoredRadius) {
        if (!valid(player, drone)) return;
        VIEWS.put(player.m_20148_(), new View(player, drone));
        ChunkTicketManager.touchBody(player);
        moveIfNeeded(player);
    }

    private static boolean valid(ServerPlayer player, Entity drone) {
        // Every check must pass: tracking enabled in config, player and drone in the same level,
        // goggles equipped, the monitor linked to this drone, plus the entity state checks listed.
        return AddonConfig.enableDroneRemoteChunkTracking() && player.m_6084_() && !player.m_9232_() && drone.m_6084_()
            && !drone.m_213877_() && player.m_9236_() == drone.m_9236_() && SbwCompat.isDrone(drone)
            && SbwCompat.hasEquippedFpvGoggles(player) && SbwCompat.isUsingLinkedMonitorForDrone(player, drone);
    }

    public static Vec3 trackingPosition(ServerPlayer player) {
        View view = VIEWS.get(player.m_20148_());
        // Falls back to the player's own position when there is no view, when the stored player
        // object differs, or when the drone has left the player's level.
        return view != null && view.player == player && view.drone.m_9236_() == player.m_9236_()
            ? view.drone.m_20182_() : player.m_20182_();
    }

    public static SectionPos trackingSection(ServerPlayer player) {
        Vec3 p = trackingPosition(player);
        return SectionPos.m_123173_(DroneChunkGeometry.chunk(p.f_82479_), DroneChunkGeometry.chunk(p.f_82480_), DroneChunkGeometry.chunk(p.f_82481_));
    }

    public static boolean active(ServerPlayer player) {
        return VIEWS.containsKey(player.m_20148_());
    }

    public static int sessions() {
        return VIEWS.size();
    }

    private static void moveIfNeeded(ServerPlayer player) {
        SectionPos section = trackingSection(player);
        // Map.put returns the previous section, so the first call (which returns null) and every
        // change trigger the call, while an unchanged section does nothing.
        if (!section.equals(MOVED.put(player.m_20148_(), section))) player.m_284548_().m_7726_().m_8385_(player);
    }

    /**
     * Does nothing when there is no view. restore also repeats the level call and releases the
     * experimental center-sync state; only death and invalid views pass true.
     */
    public static void release(ServerPlayer player, boolean restore) {
        if (VIEWS.remove(player.m_20148_()) == null) return;
        MOVED.remove(player.m_20148_());
        ChunkTicketManager.releaseBody(player);
        if (restore && !player.m_9232_()) player.m_284548_().m_7726_().m_8385_(player);
        if (restore) ExperimentalDroneClientChunkCenterSyncManager.release(player);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            Entity drone = SbwCompat.findActiveLinkedDrone(player);
            if (drone != null && SbwCompat.hasEquippedFpvGoggles(player)) {
                touch(player, drone, 0);
                ExperimentalDroneClientChunkCenterSyncManager.touch(player, drone);
            }
        }
        // Iterates over a copy because release removes entries from VIEWS during the loop.
        for (View view : List.copyOf(VIEWS.values())) {
            if (!valid(view.player, view.drone)) {
                release(view.player, true);
                continue;
            }
            ChunkTicketManager.touchBody(view.player);
            moveIfNeeded(view.player);
        }
    }

    /**
     * Runs before each release in the player events, so that monitor use ends along with the view.
     */
    private static void stopMonitors(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) SbwCompat.stopUsingMonitor(stack);
        SbwCompat.stopUsingMonitor(player.m_21206_());
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            stopMonitors(p);
            release(p, false);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            stopMonitors(p);
            release(p, false);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            stopMonitors(p);
            release(p, false);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            stopMonitors(p);
            release(p, true);
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        // Only the maps are cleared here; no per-player ticket or center-sync release is made.
        VIEWS.clear();
        MOVED.clear();
    }
}
