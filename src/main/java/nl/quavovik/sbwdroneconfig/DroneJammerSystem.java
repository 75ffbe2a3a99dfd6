package nl.quavovik.sbwdroneconfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

/**
 * The jam on each drone, by drone UUID. A jam builds up over RAMP_TICKS while a jammer keeps the
 * drone in range and fades over FADE_TICKS once out of range; the progress is worked out from the
 * game time by the server's travel step, which sends it to the pilots' HUDs.
 */
public final class DroneJammerSystem {
    private static final float RAMP_TICKS = 40.0F;
    private static final float FADE_TICKS = 20.0F;
    private static final Map<UUID, Jam> JAMS = new HashMap<>();

    private static final class Jam {
        long startTick, lastTick, appliedTick = Long.MIN_VALUE;

        float progressAt(long gameTime) {
            float reached = Math.min(1.0F, (lastTick - startTick + 1) / RAMP_TICKS);
            return gameTime - lastTick <= 1 ? reached : Math.max(0.0F, reached - (gameTime - lastTick - 1) / FADE_TICKS);
        }
    }

    private DroneJammerSystem() {
    }

    /** Called by a jammer's scan for a drone in its range; fibre-optic drones carry no radio link to jam. */
    static void jam(Entity drone, long gameTime) {
        if (FiberOpticLinkSystem.getLinkMode(drone) == DroneLinkMode.FIBER_OPTIC) return;
        Jam jam = JAMS.computeIfAbsent(drone.m_20148_(), id -> new Jam());
        float left = jam.progressAt(gameTime);
        // A jam that has not faded yet builds on from what is left of it.
        if (gameTime - jam.lastTick > 1) jam.startTick = left <= 0.0F ? gameTime : gameTime - Math.round(left * RAMP_TICKS) + 1;
        jam.lastTick = gameTime;
    }

    /**
     * Runs before a drone's travel step, once a tick: the more it is jammed, the more often the
     * pilot's input is lost and the more the drone drifts; a hard jam drops every input and lets it sink.
     */
    public static void beforeDroneTravel(Entity drone) {
        Jam jam = JAMS.get(drone.m_20148_());
        long gameTime = drone.m_9236_().m_46467_();
        if (jam == null || drone.m_9236_().m_5776_() || jam.appliedTick == gameTime) return;
        float progress = jam.progressAt(gameTime);
        AddonNetwork.sendToTracking(drone, new DroneJamMessage(drone.m_20148_(), progress));
        if (progress <= 0.0F) {
            JAMS.remove(drone.m_20148_());
            return;
        }
        jam.appliedTick = gameTime;
        RandomSource random = drone.m_9236_().m_213780_();
        if (progress >= 1.0F || random.m_188501_() < progress) SbwCompat.resetDroneInput(drone);
        double drift = 0.08D * progress;
        drone.m_20256_(drone.m_20184_().m_82520_((random.m_188500_() - 0.5D) * drift,
                progress >= 1.0F ? -0.04D : 0.0D, (random.m_188500_() - 0.5D) * drift));
    }
}
