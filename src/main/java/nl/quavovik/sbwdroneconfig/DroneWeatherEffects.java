package nl.quavovik.sbwdroneconfig;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Wind of bad weather: a drone in the air under open sky is pushed about in rain, harder in a thunderstorm. */
public final class DroneWeatherEffects {
    private DroneWeatherEffects() {
    }

    public static void applyStormEffects(Entity drone) {
        Level level = drone.m_9236_();
        if (level.m_5776_() || !level.m_46471_() || drone.m_20096_() || !level.m_45527_(drone.m_20183_())) {
            return;
        }
        double strength = level.m_46470_() ? 0.03 : 0.01;
        // Gusts turn slowly with time; each drone has its own phase.
        double phase = (level.m_46467_() + drone.m_19879_() * 37L) * 0.15;
        drone.m_20256_(drone.m_20184_().m_82520_(Math.sin(phase) * strength, -strength * 0.5, Math.cos(phase * 0.7) * strength));
    }
}
