/*
 * Runs the per-tick fixed-wing flight model for a GlideBombEntity. travel works out active control
 * and Geranium fuel, updates throttle and takeoff assist, turns the drone, blends horizontal
 * motion toward the facing direction at a throttle-based target speed, applies drag and brake,
 * then builds vertical velocity from lift, pitch, climb input, sink and stall before writing
 * motion and sweeping for crash targets. The class keeps no state of its own, and everything
 * carried between ticks lives on the drone. Config values come from AddonConfig with fixed lower
 * bounds, and the shared math comes from LucasFlightPhysicsMath.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModTags;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class GlideBombFixedWingFlightController {
    private static final double IDLE_THROTTLE_DECAY = 0.008;
    private static final double THROTTLE_STEP = 0.09;
    private static final double BRAKE_THROTTLE_STEP = 0.18;
    private static final double BRAKE_STOP_SPEED = 0.045;
    private static final double AIR_VERTICAL_DAMPING = 0.84;
    private static final double BASE_DESCENT = 0.014;
    private static final double TAKEOFF_THROTTLE_FLOOR = 0.35;
    private static final double MAX_CLIMB_SPEED = 0.42;
    private static final double MAX_DESCENT_SPEED = -0.72;
    private static final double DESCEND_DIVE_MULTIPLIER = 4.0;
    private static final double MIN_DIVE_DESCENT_SPEED = 0.24;
    /**
     * Negative pitch is nose-up here, so the pitch clamp spans -16 to 16 and directionFromRotation
     * gives upward y for negative pitch.
     */
    private static final float MAX_PITCH_UP = -16.0f;
    private static final float MAX_PITCH_DOWN = 16.0f;
    private static final float MOUSE_YAW_SCALE = 0.22f;
    private static final float MOUSE_PITCH_SCALE = 0.14f;
    private static final float PITCH_RETURN_TO_LEVEL = 0.12f;
    private static final float CRASH_SWEEP_WIDTH = 0.85f;
    private static final double CRASH_SWEEP_HEIGHT = 0.35;

    private GlideBombFixedWingFlightController() {
    }

    static void travel(GlideBombEntity drone) {
        Player controller = SbwCompat.getDroneControllerPlayer(drone);
        // Active control needs a controller player who is also using a monitor linked to this
        // drone.
        boolean activelyControlled = controller != null && SbwCompat.isUsingLinkedMonitorForDrone(controller, drone);
        // Only Geranium2Entity drones can lack power; every other drone counts as powered.
        boolean poweredFlight = !(drone instanceof Geranium2Entity geraniumDrone) || Geranium2FuelSystem.canUsePoweredFlight(geraniumDrone);

        // An unfuelled Geranium is forced to idle, and this tick it gets only the crash sweep,
        // with no throttle, rotation or motion update.
        if (drone instanceof Geranium2Entity geraniumDrone && !poweredFlight) {
            Geranium2FuelSystem.forceFuelEmptyIdle(geraniumDrone);
            applyCrashSweep(drone, controller);
            return;
        }

        boolean braking = activelyControlled && isBrakeInput(drone);
        // Assist begins once per session and raises throttle from, say, 0.1 to 0.35; braking,
        // losing control or losing power ends the session and drops any remaining assist ticks.
        if (activelyControlled && poweredFlight && !braking) {
            if (drone.beginGlideBombTakeoffAssist()) {
                drone.setGlideBombThrottle(Math.max(drone.getGlideBombThrottle(), (float) TAKEOFF_THROTTLE_FLOOR));
            }
        } else {
            drone.endGlideBombTakeoffAssist();
        }

        // Sampled before the countdown ticks, so with one tick left the floor still applies this
        // tick and the countdown then reaches 0.
        boolean takeoffAssistActive = drone.hasGlideBombTakeoffAssist();
        float throttle = updateThrottle(drone, activelyControlled && poweredFlight);
        if (takeoffAssistActive) {
            throttle = Math.max(throttle, (float) TAKEOFF_THROTTLE_FLOOR);
            drone.tickGlideBombTakeoffAssist();
        }
        drone.setGlideBombThrottle(throttle);
        drone.m_20088_().m_135381_(VehicleEntity.POWER, throttle);

        boolean geranium = drone instanceof Geranium2Entity;
        // Config can raise these bounds but not lower them: Geranium uses at least 1.05 and 4.6,
        // others 0.85 and 3.2, so a configured minimum of 0.5 becomes 0.85.
        double minSpeed = geranium ? Math.max(AddonConfig.lucasMinSpeed(), 1.05) : Math.max(AddonConfig.lucasMinSpeed(), 0.85);
        double maxSpeed = geranium ? Math.max(AddonConfig.lucasMaxSpeed(), 4.6) : Math.max(AddonConfig.lucasMaxSpeed(), 3.2);
        // A braking target of 0 makes the blend below pull horizontal speed toward zero.
        double targetSpeed = braking
                ? 0.0
                : resolveTargetSpeed(throttle, minSpeed, maxSpeed);
        if (takeoffAssistActive) {
            targetSpeed = Math.max(targetSpeed, Math.max(AddonConfig.lucasTakeoffForwardBoost(), 1.15));
        }

        Vec3 currentMotion = drone.m_20184_();
        double currentSpeed = currentMotion.m_165924_();
        // Uses speed from before this tick's blend; severity 1 leaves 0.55 authority, and takeoff
        // assist keeps full authority.
        float inputControlAuthority = AddonConfig.lucasStallEnabled() && !takeoffAssistActive
                ? 1.0f - computeStallSeverity(currentSpeed, AddonConfig.lucasMinLiftSpeed()) * 0.45f
                : 1.0f;

        updateOrientation(drone, inputControlAuthority, currentSpeed, maxSpeed);

        Vec3 desiredMotion = directionFromRotation(drone.m_146908_(), drone.m_146909_()).m_82490_(targetSpeed);
        double minimumResponse = geranium ? 0.115 : 0.085;
        // The response is the fraction of the gap to the desired motion closed per tick; with
        // configured acceleration 0.05 a Geranium uses 0.115, or 0.06325 when not actively
        // controlled.
        double response = Math.max(AddonConfig.lucasAcceleration(), minimumResponse) * (activelyControlled ? 1.0 : 0.55);
        // Current plus response times the difference: from 0 toward 2 at response 0.1 gives 0.2;
        // only the x and z of this result are kept, as vertical velocity is rebuilt from
        // currentMotion below.
        Vec3 blendedMotion = currentMotion.m_82549_(desiredMotion.m_82546_(currentMotion).m_82490_(response));

        // Drag is at least 0.992 and, like ground and brake drag, scales only x and z.
        double drag = Math.max(AddonConfig.lucasDrag(), 0.992);
        Vec3 draggedMotion = blendedMotion.m_82542_(drag, 1.0, drag);
        if (drone.m_20096_()) {
            double groundDrag = LucasFlightPhysicsMath.computeGroundDragForThrottle(throttle, true);
            draggedMotion = draggedMotion.m_82542_(groundDrag, 1.0, groundDrag);
        }

        double brakeDrag = LucasFlightPhysicsMath.computeBrakeDrag(braking, drone.m_20096_());
        draggedMotion = draggedMotion.m_82542_(brakeDrag, 1.0, brakeDrag);
        // At near-zero throttle while braking, horizontal speed under 0.045 is set to zero so the
        // drone stops instead of creeping.
        if (braking && throttle <= 0.02f && draggedMotion.m_165924_() < BRAKE_STOP_SPEED) {
            draggedMotion = new Vec3(0.0, draggedMotion.f_82480_, 0.0);
        }

        double blendedSpeed = draggedMotion.m_165924_();
        // Stall is recomputed from post-drag speed; this value drives the stall flag (set only
        // above 0.01), stored airspeed, pitch-lift authority and stall drop.
        float updatedStallSeverity = AddonConfig.lucasStallEnabled() && !takeoffAssistActive
                ? computeStallSeverity(blendedSpeed, AddonConfig.lucasMinLiftSpeed())
                : 0.0f;
        float controlAuthority = 1.0f - updatedStallSeverity * 0.45f;
        drone.setGlideBombStalling(updatedStallSeverity > 0.01f);
        drone.setGlideBombAirspeed((float) blendedSpeed);

        // (throttle - 0.25) / 0.75, so throttle 0.625 gives 0.5; assisted lift needs active
        // control and throttle above 0.25, and its strength is at least 0.060.
        double liftBlend = Mth.m_14008_((throttle - 0.25) / 0.75, 0.0, 1.0);
        double assistedLift = activelyControlled && throttle > 0.25f
                ? Math.max(AddonConfig.lucasLiftStrength(), 0.060) * Mth.m_14139_(liftBlend, 0.65, 1.0)
                : 0.0;
        double pitchRadians = Math.toRadians(drone.m_146909_());
        // Nose-up pitch gives positive lift: at -10 degrees, speed 2 and full authority, 0.1736 *
        // 2 * 0.022 is about 0.0076.
        double pitchLift = -Math.sin(pitchRadians) * Math.max(blendedSpeed, targetSpeed) * 0.022 * controlAuthority;
        double climbCommand = 0.0;

        if (activelyControlled && poweredFlight) {
            if (drone.upInputDown()) {
                climbCommand += AddonConfig.lucasClimbSpeed();
            }
            if (drone.downInputDown()) {
                // Diving sinks at least 0.24 per tick; a configured descent speed of 0.05 gives
                // 0.2, which is raised to 0.24.
                climbCommand -= Math.max(AddonConfig.lucasDescendSpeed() * DESCEND_DIVE_MULTIPLIER, MIN_DIVE_DESCENT_SPEED);
            }
        }

        double lowThrottleSink = LucasFlightPhysicsMath.computeThrottleSink(throttle);
        double stallDrop = AddonConfig.lucasStallEnabled() ? AddonConfig.lucasStallGravity() * updatedStallSeverity : 0.0;
        double takeoffUpBoost = takeoffAssistActive ? Math.max(AddonConfig.lucasTakeoffUpBoost(), 0.24) : 0.0;
        // The previous vertical speed is damped by 0.84 each tick before lift, climb and boost are
        // added and base descent, throttle sink and stall drop are taken away.
        double verticalVelocity = currentMotion.f_82480_ * AIR_VERTICAL_DAMPING + assistedLift + pitchLift + climbCommand + takeoffUpBoost - BASE_DESCENT
                - lowThrottleSink
                - stallDrop;
        if (drone.m_20096_()) {
            // On m_20096_, a controlled drone with assist or throttle above 0.25 gets an upward
            // floor of at least 0.035; otherwise vertical speed is scaled by 0.45 and kept at or
            // above -0.03.
            if (activelyControlled && (takeoffAssistActive || throttle > 0.25f)) {
                double launchFloor = Math.max(0.035, assistedLift * 0.7 + climbCommand + takeoffUpBoost);
                verticalVelocity = Math.max(verticalVelocity, launchFloor);
            } else {
                verticalVelocity = Math.max(-0.03, verticalVelocity * 0.45);
            }
        }

        // Vertical speed ends within MAX_DESCENT_SPEED and MAX_CLIMB_SPEED.
        Vec3 finalMotion = new Vec3(draggedMotion.f_82479_, Mth.m_14008_(verticalVelocity, MAX_DESCENT_SPEED, MAX_CLIMB_SPEED), draggedMotion.f_82481_);
        drone.m_20256_(finalMotion);
        drone.setBodyXRot(drone.m_146909_());
        drone.f_19864_ = true;

        // The sweep runs after motion is written, and also on the unfuelled path above.
        applyCrashSweep(drone, controller);
    }

    static float clampThrottleNormalized(float throttle) {
        return LucasFlightPhysicsMath.clampThrottleNormalized(throttle);
    }

    static double resolveTargetSpeed(float throttleNormalized, double minSpeed, double maxSpeed) {
        return LucasFlightPhysicsMath.resolveTargetSpeed(throttleNormalized, minSpeed, maxSpeed);
    }

    static float computeStallSeverity(double speed, double minLiftSpeed) {
        return LucasFlightPhysicsMath.computeStallSeverity(speed, minLiftSpeed);
    }

    /**
     * Forward adds 0.09; back alone brakes and removes 0.18, while back with forward removes 0.09,
     * cancelling it; without control 0.008 leaks away per tick. For example, 0.5 with back alone
     * becomes 0.32 before clamping.
     */
    private static float updateThrottle(GlideBombEntity drone, boolean activelyControlled) {
        float throttle = drone.getGlideBombThrottle();
        boolean throttleUp = drone.forwardInputDown();
        boolean throttleDown = drone.backInputDown();

        if (throttleUp) {
            throttle += THROTTLE_STEP;
        }
        if (throttleDown) {
            throttle -= isBrakeInput(drone) ? BRAKE_THROTTLE_STEP : THROTTLE_STEP;
        }
        if (!activelyControlled) {
            throttle -= IDLE_THROTTLE_DECAY;
        }

        return clampThrottleNormalized(throttle);
    }

    private static boolean isBrakeInput(GlideBombEntity drone) {
        // Holding forward and back together is not braking.
        return drone.backInputDown() && !drone.forwardInputDown();
    }

    private static void updateOrientation(GlideBombEntity drone, float controlAuthority, double currentSpeed, double maxSpeed) {
        float yawInput = 0.0f;
        // Rising yaw turns right in Minecraft, so left lowers it.
        if (drone.leftInputDown()) {
            yawInput -= 1.0f;
        }
        if (drone.rightInputDown()) {
            yawInput += 1.0f;
        }

        // Speed over maxSpeed, kept between 0.25 and 1: 1.6 over 3.2 gives 0.5, so a slow drone
        // turns more slowly but keeps at least a quarter of its turn rate.
        float speedFactor = (float) Mth.m_14008_(currentSpeed / Math.max(0.001, maxSpeed), 0.25, 1.0);
        float yawDelta = yawInput * (float) AddonConfig.lucasTurnRate() + drone.getMouseMoveSpeedX() * MOUSE_YAW_SCALE;
        float leveledPitch = Mth.m_14179_(PITCH_RETURN_TO_LEVEL, drone.m_146909_(), 0.0f);
        float pitchDelta = drone.getMouseMoveSpeedY() * MOUSE_PITCH_SCALE * (float) AddonConfig.lucasPitchRate();

        drone.m_146922_(drone.m_146908_() + yawDelta * speedFactor * controlAuthority);
        drone.m_146926_(Mth.m_14036_(leveledPitch + pitchDelta * controlAuthority, MAX_PITCH_UP, MAX_PITCH_DOWN));

        // Roll is cosmetic: it leans against the yaw input and stays within plus or minus the
        // configured roll amount.
        float targetRoll = Mth.m_14036_(
                -(yawInput * 0.8f + drone.getMouseMoveSpeedX() * 0.18f) * (float) AddonConfig.lucasRollVisualAmount() * speedFactor * controlAuthority,
                -(float) AddonConfig.lucasRollVisualAmount(),
                (float) AddonConfig.lucasRollVisualAmount()
        );

        drone.setZRot(Mth.m_14179_(0.18f, drone.getRoll(), targetRoll));
    }

    private static Vec3 directionFromRotation(float yawDegrees, float pitchDegrees) {
        // 0.017453292 converts degrees to radians for both angles.
        float yawRadians = yawDegrees * 0.017453292f;
        float pitchRadians = pitchDegrees * 0.017453292f;
        double x = -Mth.m_14031_(yawRadians) * Mth.m_14089_(pitchRadians);
        double y = -Mth.m_14031_(pitchRadians);
        double z = Mth.m_14089_(yawRadians) * Mth.m_14089_(pitchRadians);
        return new Vec3(x, y, z).m_82541_();
    }

    private static void applyCrashSweep(GlideBombEntity drone, Player controller) {
        // The box is centred on the drone's m_146892_ point, 0.85 wide and 0.35 high.
        AABB aabb = AABB.m_165882_(drone.m_146892_(), CRASH_SWEEP_WIDTH, CRASH_SWEEP_HEIGHT, CRASH_SWEEP_WIDTH);
        for (Entity target : drone.m_9236_().m_6443_(Entity.class, aabb, entity -> true)) {
            if (drone == target || target == null
                    || target instanceof ItemEntity
                    || target instanceof Projectile
                    || target instanceof ProjectileEntity
                    || isIgnoredSbwCrashSweepEntity(target)
                    || target.m_6095_().m_204039_(ModTags.EntityTypes.DECOY)
                    || target instanceof AreaEffectCloud) {
                continue;
            }

            // The controller passed here is null when nobody controls the drone.
            drone.hitEntityCrash(controller, target);
        }
    }

    // Lasers and C4 charges are matched by class name or registry id so they never trigger a crash.
    private static boolean isIgnoredSbwCrashSweepEntity(Entity entity) {
        // Matching is by substring in the lowercased class name and registry id, so any type whose
        // name or id merely contains these words is skipped as well.
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        String typeId = String.valueOf(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))
                .toLowerCase(Locale.ROOT);

        return className.contains("laserentity")
                || className.contains("c4entity")
                || typeId.contains("laser")
                || typeId.contains("c4");
    }
}
