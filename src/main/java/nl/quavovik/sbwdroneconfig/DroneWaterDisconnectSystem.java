package nl.quavovik.sbwdroneconfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** Cuts a drone's control link: every monitor flying it stops and its input is cleared. */
public final class DroneWaterDisconnectSystem {
    private DroneWaterDisconnectSystem() {
    }

    /** True when someone was flying the drone, so the link was really lost. */
    public static boolean forceControlDisconnect(ServerLevel level, Entity drone) {
        boolean linked = SbwCompat.getDroneControllerPlayer(drone) != null || SbwCompat.findLinkedMonitorController(level, drone) != null;
        SbwCompat.disconnectControllersForDrone(level, drone);
        SbwCompat.resetDroneInput(drone);
        return linked;
    }
}
