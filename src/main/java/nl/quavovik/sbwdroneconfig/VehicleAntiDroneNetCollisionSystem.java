/*
 * Decides whether a drone has just flown into the anti-drone net of any nearby upgraded vehicle
 * and, on the first hit, hands it to AntiDroneNetEffectSystem.jamDrone. Candidate vehicles come
 * from a fixed box around the drone. Each one's net box and local frame come from
 * VehicleAntiDroneNetGeometry, and the drone's last step is tested against that net's shell.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class VehicleAntiDroneNetCollisionSystem {
    private static final double MAX_SCAN_RADIUS = 48.0D;

    private VehicleAntiDroneNetCollisionSystem() {
    }

    public static boolean tryJamVehicleNet(ServerLevel serverLevel, Entity drone) {
        if (serverLevel == null || drone == null || !AddonConfig.vehicleAntiDroneNetEnabled()
                || !AddonConfig.vehicleAntiDroneNetStopsDrones() || !SbwCompat.isDrone(drone)) {
            return false;
        }

        Vec3 currentPos = drone.m_20182_();
        // Stepping back by the motion vector gives the segment covered in the last step, so a fast
        // drone that passes the thin shell between checks is still caught.
        Vec3 previousPos = currentPos.m_82546_(drone.m_20184_());
        AABB searchBox = drone.m_20191_().m_82400_(MAX_SCAN_RADIUS);
        List<Entity> vehicles = serverLevel.m_6249_((Entity) null, searchBox,
                SbwCompat::hasVehicleAntiDroneNetUpgrade);

        for (Entity vehicle : vehicles) {
            VehicleAntiDroneNetGeometry.NetBox netBox = VehicleAntiDroneNetGeometry.createBox(vehicle,
                    AddonConfig.vehicleAntiDroneNetHorizontalPadding(), AddonConfig.vehicleAntiDroneNetTopPadding());
            double vehicleNetRadius = VehicleAntiDroneNetGeometry.searchRadius(netBox);
            // Vehicles beyond their own net reach are skipped before the costlier frame and sweep
            // work.
            if (vehicle.m_20280_(drone) > vehicleNetRadius * vehicleNetRadius) {
                continue;
            }

            VehicleAntiDroneNetGeometry.Basis basis = VehicleAntiDroneNetGeometry.basis(vehicle, 1.0F);
            VehicleAntiDroneNetGeometry.LocalPoint localStart = basis.toLocal(previousPos);
            VehicleAntiDroneNetGeometry.LocalPoint localEnd = basis.toLocal(currentPos);
            // Half the drone's larger dimension, never below 0.12: width 0.6 and height 0.3 give
            // 0.3.
            double droneRadius = Math.max(0.12D, Math.max(drone.m_20205_(), drone.m_20206_()) * 0.5D);
            if (VehicleAntiDroneNetGeometry.intersectsSweptShell(netBox, localStart, localEnd, droneRadius)) {
                return AntiDroneNetEffectSystem.jamDrone(serverLevel, drone, currentPos, "vehicle " + vehicle.m_20149_());
            }
        }

        return false;
    }
}
