package nl.quavovik.sbwdroneconfig;

import net.minecraft.util.Mth;

/** Shared fixed-wing terms of the Lucas family (Lucas, Bayraktar, glide bomb, Geranium-2). */
public final class LucasFlightPhysicsMath {
    private LucasFlightPhysicsMath() {
    }

    public static float clampThrottleNormalized(float throttle) {
        return Float.isFinite(throttle) ? Mth.m_14036_(throttle, 0.0F, 1.0F) : 0.0F;
    }

    // Wheels roll freely under power and hold the drone still at idle: 0.55 at throttle 0, 0.98 at full.
    public static double computeGroundDragForThrottle(float throttle, boolean onGround) {
        return onGround ? Mth.m_14139_(clampThrottleNormalized(throttle), 0.55, 0.98) : 1.0;
    }

    public static double computeBrakeDrag(boolean braking, boolean onGround) {
        return !braking ? 1.0 : onGround ? 0.7 : 0.93;
    }

    // Below a quarter throttle the wing sinks, up to 0.04 per tick with the engine off.
    public static double computeThrottleSink(float throttle) {
        return Math.max(0.0, 0.25 - clampThrottleNormalized(throttle)) * 0.16;
    }

    // An engine at idle (throttle 0) pulls nothing; any throttle flies between min and max speed.
    public static double resolveTargetSpeed(float throttleNormalized, double minSpeed, double maxSpeed) {
        float throttle = clampThrottleNormalized(throttleNormalized);
        return throttle <= 0.0F ? 0.0 : Mth.m_14139_(throttle, minSpeed, Math.max(minSpeed, maxSpeed));
    }

    // 0 at or above the lift speed, rising to 1 at standstill.
    public static float computeStallSeverity(double speed, double minLiftSpeed) {
        return minLiftSpeed <= 0.0 ? 0.0F : (float) Mth.m_14008_((minLiftSpeed - speed) / minLiftSpeed, 0.0, 1.0);
    }
}
