/*
 * Keeps the latest input for each drone UUID on the server and reapplies it to the drone until it
 * goes stale or its controller loses the link. receive stores a snapshot stamped with the drone's
 * f_19797_ value and applies it at once. applyRecentInput replays that snapshot whenever it is
 * called. When the input is stale or the controller is missing or unlinked, it applies zero keys
 * and zero mouse speed and removes the entry.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class CubedFpvInputState {
    /**
     * Compared against the drone's f_19797_ value. For example, a snapshot stored at 100 is still
     * applied at 110 but is cleared at 111, because 11 > 10.
     */
    private static final int STALE_TICKS = 10;
    /**
     * Keyed by drone UUID, so each drone holds one snapshot, and the input that arrives last
     * replaces the earlier one whoever sent it.
     */
    private static final Map<UUID, InputSnapshot> INPUTS = new ConcurrentHashMap<>();

    private CubedFpvInputState() {
    }

    public static void receive(ServerPlayer player, Entity drone, short keys, double mouseX, double mouseY,
                               int sequence) {
        if (player == null || !(drone instanceof CubedFpvDroneEntity)) {
            return;
        }

        INPUTS.put(drone.m_20148_(), new InputSnapshot(
                player.m_20148_(),
                keys,
                mouseX,
                mouseY,
                drone.f_19797_,
                sequence));
        applyKeys(drone, keys);
        applyMouseSpeed(drone, mouseX, mouseY);
    }

    public static void applyRecentInput(Entity drone) {
        if (!(drone instanceof CubedFpvDroneEntity) || drone.m_9236_().m_5776_()) {
            return;
        }

        InputSnapshot snapshot = INPUTS.get(drone.m_20148_());
        if (snapshot == null) {
            return;
        }
        if (drone.f_19797_ - snapshot.tick > STALE_TICKS) {
            INPUTS.remove(drone.m_20148_());
            applyKeys(drone, (short) 0);
            applyMouseSpeed(drone, 0.0D, 0.0D);
            return;
        }

        ServerPlayer controller = null;
        // The controller check runs only when the level is a ServerLevel, and a controller who
        // logged out reads as null here.
        if (drone.m_9236_() instanceof ServerLevel serverLevel) {
            controller = serverLevel.m_7654_().m_6846_().m_11259_(snapshot.controllerUuid);
            if (controller == null || !SbwCompat.isUsingLinkedMonitorForDrone(controller, drone)) {
                INPUTS.remove(drone.m_20148_());
                applyKeys(drone, (short) 0);
                applyMouseSpeed(drone, 0.0D, 0.0D);
                return;
            }
        }

        applyKeys(drone, snapshot.keys);
        applyMouseSpeed(drone, snapshot.mouseX, snapshot.mouseY);
    }

    /**
     * Drones that are not a VehicleEntity silently get no input, and the same holds for
     * applyMouseSpeed.
     */
    private static void applyKeys(Entity drone, short keys) {
        if (drone instanceof VehicleEntity vehicle) {
            vehicle.processInput(keys);
        }
    }

    private static void applyMouseSpeed(Entity drone, double mouseX, double mouseY) {
        if (drone instanceof VehicleEntity vehicle) {
            vehicle.mouseInput(mouseX, mouseY);
        }
    }

    private record InputSnapshot(UUID controllerUuid, short keys, double mouseX, double mouseY, int tick,
                                 int sequence) {
    }
}
