/*
 * Flies the Lucas drone on the server, one travel step at a time. The fuel burn decides whether
 * the engine is powered. Pilot input moves the throttle, which is kept in the synced POWER value.
 * Throttle, stall and AddonConfig values then become yaw, pitch, a blended velocity, drag and a
 * vertical speed. Fuel is a plain field saved along with the throttle. A click on the drone goes
 * to LucasFuelSystem.refuel before the parent's interaction.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The fixed-wing Lucas drone: throttle sets a target speed along the nose, lift and climb input
 * set the vertical speed, slow flight stalls. Fuel (LucasFuelSystem) powers the engine.
 */
public class LucasDroneEntity extends DroneEntity {
    /**
     * setLucasFuel keeps this between 0 and lucasMaxFuel.
     */
    private float lucasFuel;

    public LucasDroneEntity(EntityType<? extends DroneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void travel() {
        // The server flies the drone; a client reads its throttle (POWER) and motion as synced.
        if (m_9236_().m_5776_()) {
            return;
        }
        Player pilot = SbwCompat.getDroneControllerPlayer(this);
        // A controller alone is not enough: that player must also be using a linked monitor for
        // this drone.
        boolean controlled = pilot != null && SbwCompat.isUsingLinkedMonitorForDrone(pilot, this);
        // The burn happens before the throttle is set, so the step that empties the tank already
        // forces the throttle to 0.
        boolean powered = LucasFuelSystem.burn(this, controlled);
        boolean braking = controlled && backInputDown() && !forwardInputDown();
        // Forward adds 0.05. Back alone brakes and takes 0.1, while forward and back together
        // cancel to 0. An unpiloted drone loses 0.01 per step, so from full throttle it idles down
        // in 100 steps.
        float throttle = getLucasThrottle() + (controlled && forwardInputDown() ? 0.05F : 0.0F)
            - (controlled && backInputDown() ? (braking ? 0.1F : 0.05F) : 0.0F) - (controlled ? 0.0F : 0.01F);
        // Unpowered forces 0. Otherwise the throttle is clamped to 0 to 1, and a non-finite value
        // also becomes 0.
        float lucasThrottle = powered ? LucasFlightPhysicsMath.clampThrottleNormalized(throttle) : 0.0F;
        f_19804_.m_135381_(VehicleEntity.POWER, lucasThrottle);

        Vec3 motion = m_20184_();
        double maxSpeed = AddonConfig.lucasMaxSpeed();
        // Example: speed 0.25 against a min lift speed of 0.5 gives severity 0.5, so authority is
        // 1 - 0.5 × 0.45 = 0.775.
        float stall = AddonConfig.lucasStallEnabled() ? LucasFlightPhysicsMath.computeStallSeverity(motion.m_165924_(), AddonConfig.lucasMinLiftSpeed()) : 0.0F;
        float authority = 1.0F - stall * 0.45F;
        float turn = (rightInputDown() ? 1.0F : 0.0F) - (leftInputDown() ? 1.0F : 0.0F);
        // Turning scales with speed, from a quarter at low speed up to full at maxSpeed.
        float speedFactor = (float) Mth.m_14008_(motion.m_165924_() / maxSpeed, 0.25, 1.0);
        m_146922_(m_146908_() + (turn * (float) AddonConfig.lucasTurnRate() + getMouseMoveSpeedX() * 0.22F) * speedFactor * authority);
        // Mouse Y input is scaled by lucasPitchRate and authority, and the resulting pitch is
        // clamped to between -16 and 16.
        m_146926_(Mth.m_14036_(Mth.m_14179_(0.12F, m_146909_(), 0.0F) + getMouseMoveSpeedY() * 0.14F * (float) AddonConfig.lucasPitchRate() * authority, -16.0F, 16.0F));

        // Braking targets 0, and so does a throttle of 0 inside resolveTargetSpeed.
        double target = braking ? 0.0 : LucasFlightPhysicsMath.resolveTargetSpeed(lucasThrottle, AddonConfig.lucasMinSpeed(), maxSpeed);
        Vec3 blended = motion.m_165921_(Vec3.m_82498_(m_146909_(), m_146908_()).m_82490_(target), AddonConfig.lucasAcceleration());
        // Braking drag and ground drag multiply. Example: braking on the ground at throttle 0
        // gives 0.7 × 0.55 = 0.385, times lucasDrag, applied to horizontal motion.
        double drag = AddonConfig.lucasDrag() * LucasFlightPhysicsMath.computeBrakeDrag(braking, m_20096_())
            * LucasFlightPhysicsMath.computeGroundDragForThrottle(lucasThrottle, m_20096_());
        double climb = controlled && powered ? (upInputDown() ? AddonConfig.lucasClimbSpeed() : 0.0) - (downInputDown() ? AddonConfig.lucasDescendSpeed() : 0.0) : 0.0;
        double lift = controlled && lucasThrottle > 0.25F ? AddonConfig.lucasLiftStrength() * lucasThrottle : 0.0;
        // Nose-up pitch is negative: the nose climbs and dives as the glide bomb's does.
        double pitchLift = -Math.sin(Math.toRadians(m_146909_())) * Math.max(blended.m_165924_(), target) * 0.022 * authority;
        // Keeps 84% of the previous vertical speed and adds lift, pitch lift and climb. It then
        // subtracts a fixed 0.014, the sink below a quarter throttle, and stall gravity scaled by
        // severity.
        double vertical = motion.f_82480_ * 0.84 + lift + pitchLift + climb - 0.014 - LucasFlightPhysicsMath.computeThrottleSink(lucasThrottle)
            - AddonConfig.lucasStallGravity() * stall;
        if (m_20096_()) {
            // On the ground, a piloted drone above a quarter throttle and at lift speed rises at
            // no less than 0.035 plus climb. Otherwise the vertical speed is cut to 45% and held
            // no lower than -0.03.
            vertical = controlled && lucasThrottle > 0.25F && blended.m_165924_() >= AddonConfig.lucasMinLiftSpeed() ? Math.max(vertical, 0.035 + climb) : Math.max(-0.03, vertical * 0.45);
        }
        // Drag scales only the horizontal parts; the vertical speed is clamped to between -0.72
        // and 0.42.
        m_20334_(blended.f_82479_ * drag, Mth.m_14008_(vertical, -0.72, 0.42), blended.f_82481_ * drag);
        setBodyXRot(m_146909_());
        // Visual roll moves toward the negated turn plus mouse X term, clamped to ±1 and scaled by
        // lucasRollVisualAmount.
        setZRot(Mth.m_14179_(0.18F, getRoll(), -Mth.m_14036_(turn * 0.8F + getMouseMoveSpeedX() * 0.18F, -1.0F, 1.0F) * (float) AddonConfig.lucasRollVisualAmount()));
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Refuelling gets the first try; otherwise the parent's interaction runs.
        InteractionResult fueled = LucasFuelSystem.refuel(this, player, hand);
        return fueled.m_19077_() ? fueled : super.m_6096_(player, hand);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("sbwdroneconfigLucasThrottle", getLucasThrottle());
        tag.m_128350_("sbwdroneconfigLucasFuel", lucasFuel);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The throttle goes back through the same clamp, so a bad stored value loads within 0 to
        // 1.
        f_19804_.m_135381_(VehicleEntity.POWER, LucasFlightPhysicsMath.clampThrottleNormalized(tag.m_128457_("sbwdroneconfigLucasThrottle")));
        // Fuel goes through setLucasFuel, so a stored value above the current maximum loads
        // capped.
        setLucasFuel(tag.m_128457_("sbwdroneconfigLucasFuel"));
    }

    public float getLucasThrottle() {
        return f_19804_.m_135370_(VehicleEntity.POWER);
    }

    public float getLucasAirspeed() {
        return (float) m_20184_().m_165924_();
    }

    public float getLucasFuel() {
        return lucasFuel;
    }

    public void setLucasFuel(float fuel) {
        lucasFuel = Math.max(0.0F, Math.min(fuel, AddonConfig.lucasMaxFuel()));
    }
}
