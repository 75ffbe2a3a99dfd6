/*
 * Every ten ticks, at the end of a server level tick, tells players which nearby vehicles carry
 * the anti-drone net upgrade. For each player it finds upgraded vehicles within SYNC_RANGE,
 * handles each vehicle once per pass by entity id, and sends an active message to every player
 * within range of it.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class VehicleAntiDroneNetSyncSystem {
    private static final int SYNC_INTERVAL_TICKS = 10;
    private static final double SYNC_RANGE = 192.0D;

    private VehicleAntiDroneNetSyncSystem() {
    }

    @SubscribeEvent
    public static void onServerLevelTick(TickEvent.LevelTickEvent event) {
        // Game-time modulo limits work to ticks 0, 10, 20 and so on; client levels and a disabled
        // config leave early.
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_()
                || !(event.level instanceof ServerLevel serverLevel) || !AddonConfig.vehicleAntiDroneNetEnabled()
                || serverLevel.m_46467_() % SYNC_INTERVAL_TICKS != 0L) {
            return;
        }

        syncVehiclesNearPlayers(serverLevel);
    }

    private static void syncVehiclesNearPlayers(ServerLevel serverLevel) {
        Set<Integer> syncedEntityIds = new HashSet<>();
        for (ServerPlayer player : serverLevel.m_6907_()) {
            AABB searchBox = player.m_20191_().m_82400_(SYNC_RANGE);
            for (Entity vehicle : serverLevel.m_6249_((Entity) null, searchBox,
                    SbwCompat::hasVehicleAntiDroneNetUpgrade)) {
                // The set keeps a vehicle near several players from being broadcast more than once
                // per pass.
                if (syncedEntityIds.add(vehicle.m_19879_())) {
                    syncVehicleToNearbyPlayers(serverLevel, vehicle);
                }
            }
        }
    }

    private static void syncVehicleToNearbyPlayers(ServerLevel serverLevel, Entity vehicle) {
        VehicleAntiDroneNetStateMessage message = new VehicleAntiDroneNetStateMessage(vehicle.m_19879_(), true);
        // 192 squared, so this is SYNC_RANGE as a true distance rather than the cube used for the
        // search.
        double maxDistanceSqr = 36864.0D;
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_20280_(vehicle) <= maxDistanceSqr) {
                AddonNetwork.sendVehicleAntiDroneNetState(player, message);
            }
        }
    }
}
