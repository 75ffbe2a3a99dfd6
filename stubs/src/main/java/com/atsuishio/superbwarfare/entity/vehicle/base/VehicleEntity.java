// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.entity.vehicle.base;

import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;

/** A vehicle: synched health and power, input keys, mouse speed, body pitch and roll; its tick calls travel(), then moves by its motion. */
public abstract class VehicleEntity extends Entity {
    public static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> POWER = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> TURRET_HEALTH = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> L_WHEEL_HEALTH = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> R_WHEEL_HEALTH = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> MAIN_ENGINE_HEALTH = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> SUB_ENGINE_HEALTH = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135029_);
    /** Client hook run when a vehicle's engine starts; the mod replaces it. */
    public static Consumer<VehicleEntity> playEngineSound = vehicle -> {};

    private short keys;
    private float mouseMoveSpeedX, mouseMoveSpeedY;
    private float bodyPitch, prevBodyPitch, roll, prevRoll;
    private boolean engineWasRunning;

    protected VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(HEALTH, getMaxHealth());
        f_19804_.m_135372_(POWER, 0.0F);
        f_19804_.m_135372_(TURRET_HEALTH, getTurretMaxHealth());
        f_19804_.m_135372_(L_WHEEL_HEALTH, getWheelMaxHealth());
        f_19804_.m_135372_(R_WHEEL_HEALTH, getWheelMaxHealth());
        f_19804_.m_135372_(MAIN_ENGINE_HEALTH, getEngineMaxHealth());
        f_19804_.m_135372_(SUB_ENGINE_HEALTH, getEngineMaxHealth());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", getHealth());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) setHealth(tag.m_128457_("Health"));
    }

    @Override
    public void m_6075_() {
        prevBodyPitch = bodyPitch;
        prevRoll = roll;
        super.m_6075_();
        boolean running = engineRunning();
        // One process plays both sides here and entities tick once, so the client hook runs from this tick.
        if (running && !engineWasRunning) playEngineSound.accept(this);
        engineWasRunning = running;
        travel();
        m_6478_(MoverType.SELF, m_20184_());
    }

    public void travel() {
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_213877_() || amount <= 0.0F) return false;
        setHealth(getHealth() - amount);
        if (getHealth() <= 0.0F && !m_9236_().m_5776_()) destroy();
        return true;
    }

    public void destroy() {
        m_146870_();
    }

    public float getHealth() {
        return f_19804_.m_135370_(HEALTH);
    }

    public void setHealth(float health) {
        f_19804_.m_135381_(HEALTH, Mth.m_14036_(health, 0.0F, getMaxHealth()));
    }

    public float getMaxHealth() {
        return 50.0F;
    }

    public float getTurretMaxHealth() {
        return 50.0F;
    }

    public float getWheelMaxHealth() {
        return 50.0F;
    }

    public float getEngineMaxHealth() {
        return 50.0F;
    }

    /** Key bits: 1 left, 2 right, 4 forward, 8 back, 16 up, 32 down. */
    public void processInput(short keys) {
        this.keys = keys;
    }

    public void mouseInput(double x, double y) {
        mouseMoveSpeedX = (float) x;
        mouseMoveSpeedY = (float) y;
    }

    public boolean leftInputDown() {
        return (keys & 1) != 0;
    }

    public boolean rightInputDown() {
        return (keys & 2) != 0;
    }

    public boolean forwardInputDown() {
        return (keys & 4) != 0;
    }

    public boolean backInputDown() {
        return (keys & 8) != 0;
    }

    public boolean upInputDown() {
        return (keys & 16) != 0;
    }

    public boolean downInputDown() {
        return (keys & 32) != 0;
    }

    public float getMouseMoveSpeedX() {
        return mouseMoveSpeedX;
    }

    public float getMouseMoveSpeedY() {
        return mouseMoveSpeedY;
    }

    public boolean engineRunning() {
        return f_19804_.m_135370_(POWER) > 0.0F;
    }

    public double getEngineSoundVolume() {
        return f_19804_.m_135370_(POWER);
    }

    public SoundEvent getEngineSound() {
        return null;
    }

    public void setBodyXRot(float pitch) {
        bodyPitch = pitch;
    }

    public void setZRot(float roll) {
        this.roll = roll;
    }

    public float getYaw(float partialTicks) {
        return Mth.m_14179_(partialTicks, f_19859_, m_146908_());
    }

    public float getBodyPitch() {
        return bodyPitch;
    }

    public float getBodyPitch(float partialTicks) {
        return Mth.m_14179_(partialTicks, prevBodyPitch, bodyPitch);
    }

    public float getRoll() {
        return roll;
    }

    public float getRoll(float partialTicks) {
        return Mth.m_14179_(partialTicks, prevRoll, roll);
    }
}
