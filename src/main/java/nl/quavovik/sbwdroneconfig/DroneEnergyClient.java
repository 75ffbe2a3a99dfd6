package nl.quavovik.sbwdroneconfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Client side: a drone's battery as the server last sent it for the drone the player flies (the
 * charge of the SBW batteries it carries), shown as one 4S LiPo pack, 14.0 V empty to 16.8 V full.
 * NaN while unknown or the drone carries no battery.
 */
public final class DroneEnergyClient {
    private static final double EMPTY_VOLTS = 14.0D;
    private static final double FULL_VOLTS = 16.8D;
    private static final Map<UUID, Double> PERCENT = new HashMap<>();

    private DroneEnergyClient() {
    }

    static void handleBattery(DroneBatteryMessage message) {
        PERCENT.put(message.droneId(), message.percent());
    }

    public static double getBatteryVoltageFor(UUID droneId) {
        double percent = getBatteryPercentFor(droneId);
        return EMPTY_VOLTS + (FULL_VOLTS - EMPTY_VOLTS) * percent / 100.0D;
    }

    public static double getBatteryPercentFor(UUID droneId) {
        return droneId == null ? Double.NaN : PERCENT.getOrDefault(droneId, Double.NaN);
    }
}
