package nl.quavovik.sbwdroneconfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** What a pilot's HUD shows of the jam on a drone, as the server last sent it: its progress 0..1 and whether it is hard jammed. */
public final class DroneJamOverlayClient {
    private static final Map<UUID, Float> PROGRESS = new HashMap<>();

    private DroneJamOverlayClient() {
    }

    public static void handleJam(DroneJamMessage message) {
        if (message.progress() > 0.0F) {
            PROGRESS.put(message.droneId(), message.progress());
        } else {
            PROGRESS.remove(message.droneId());
        }
    }

    public static float getJamProgressFor(UUID droneId) {
        return PROGRESS.getOrDefault(droneId, 0.0F);
    }

    public static boolean isHardJammed(UUID droneId) {
        return getJamProgressFor(droneId) >= 1.0F;
    }
}
