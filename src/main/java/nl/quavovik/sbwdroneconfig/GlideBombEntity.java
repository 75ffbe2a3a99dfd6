/*
 * Places, flies and recovers a glide bomb built on CubedFpvDroneEntity, and holds the flight state
 * that GlideBombFixedWingFlightController reads and writes each tick: throttle, stall flag,
 * airspeed, a takeoff-assist countdown and a control-session flag. Each travel call wraps the
 * controller in jammer, weather and fiber-optic hooks. The interaction override either recovers
 * the bomb or, for a monitor interaction, also assigns the drone owner. Throttle, stall and
 * airspeed are saved to and restored from NBT, while the countdown and session flag are not saved
 * and start at zero and false on a new entity.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModTags;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

public class GlideBombEntity extends CubedFpvDroneEntity {
    /**
     * Keys under which m_7380_ writes and m_7378_ reads the three persisted values.
     */
    private static final String TAG_THROTTLE = "sbwdroneconfigGlideBombThrottle";
    private static final String TAG_STALLING = "sbwdroneconfigGlideBombStalling";
    private static final String TAG_AIRSPEED = "sbwdroneconfigGlideBombAirspeed";

    private float glideBombThrottle;
    private boolean glideBombStalling;
    private float glideBombAirspeed;
    /**
     * Set from config when a control session begins, lowered by one per tick while assist applies,
     * and zeroed when the session ends.
     */
    private int glideBombTakeoffAssistTicksRemaining;
    /**
     * Stays true across ticks of one session, so beginGlideBombTakeoffAssist restarts the
     * countdown only once per session instead of every tick.
     */
    private boolean glideBombControlSessionActive;

    public GlideBombEntity(EntityType<? extends DroneEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Jammer, weather and the fiber-optic pre-hook run before the flight controller, so whatever
     * they change on the drone is in place when motion is computed; the fiber-optic post-hook sees
     * the motion the controller wrote.
     */
    public void travel() {
        DroneJammerSystem.beforeDroneTravel(this);
        DroneWeatherEffects.applyStormEffects(this);
        FiberOpticLinkSystem.beforeDroneTravel(this);
        GlideBombFixedWingFlightController.travel(this);
        FiberOpticLinkSystem.afterDroneTravel(this);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Recovery branch: m_6047_ on the player plus a held stack that passes m_41619_ or carries
        // the crowbar tag; the pickup itself runs only when the level's m_5776_ is false.
        if (player.m_6047_() && (stack.m_41619_() || stack.m_204117_(ModTags.Items.TOOLS_CROWBAR))) {
            if (!this.m_9236_().m_5776_()) {
                this.pickupGlideBomb(player);
            }
            // The result is built from the same m_5776_ flag, so both sides report the interaction
            // without running the monitor branch or the inherited handler.
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        // The inherited handler runs first, and the owner is assigned only when its result passes
        // m_19077_ and m_5776_ is false.
        if (SbwCompat.isMonitor(stack)) {
            InteractionResult result = super.m_6096_(player, hand);
            if (!this.m_9236_().m_5776_() && result.m_19077_()) {
                SbwCompat.assignDroneOwner(this, player);
            }
            return result;
        }

        return super.m_6096_(player, hand);
    }

    @Override
    public void m_7380_(CompoundTag nbt) {
        super.m_7380_(nbt);
        nbt.m_128350_(TAG_THROTTLE, this.getGlideBombThrottle());
        nbt.m_128379_(TAG_STALLING, this.isGlideBombStalling());
        nbt.m_128350_(TAG_AIRSPEED, this.getGlideBombAirspeed());
    }

    @Override
    public void m_7378_(CompoundTag nbt) {
        super.m_7378_(nbt);
        // Only keys that are present overwrite fields, and the setters still apply, so a stored
        // negative airspeed loads as 0.
        if (nbt.m_128441_(TAG_THROTTLE)) {
            this.setGlideBombThrottle(nbt.m_128457_(TAG_THROTTLE));
        }
        if (nbt.m_128441_(TAG_STALLING)) {
            this.setGlideBombStalling(nbt.m_128471_(TAG_STALLING));
        }
        if (nbt.m_128441_(TAG_AIRSPEED)) {
            this.setGlideBombAirspeed(nbt.m_128457_(TAG_AIRSPEED));
        }
    }

    @Nullable
    @Override
    public ItemStack m_142340_() {
        // The stack returned here is always a fresh single glide bomb item.
        return new ItemStack(AddonItems.GLIDE_BOMB.get());
    }

    public float getGlideBombThrottle() {
        return this.glideBombThrottle;
    }

    public void setGlideBombThrottle(float throttle) {
        this.glideBombThrottle = LucasFlightPhysicsMath.clampThrottleNormalized(throttle);
    }

    public boolean isGlideBombStalling() {
        return this.glideBombStalling;
    }

    public void setGlideBombStalling(boolean stalling) {
        this.glideBombStalling = stalling;
    }

    public float getGlideBombAirspeed() {
        return this.glideBombAirspeed;
    }

    public void setGlideBombAirspeed(float airspeed) {
        // Airspeed never goes below zero; for example, -0.3 is stored as 0.
        this.glideBombAirspeed = Math.max(0.0f, airspeed);
    }

    /**
     * Returns true only on the first call of a session, which the controller uses to raise
     * throttle to its takeoff floor once; a negative configured tick count gives a countdown of 0,
     * so no assist.
     */
    public boolean beginGlideBombTakeoffAssist() {
        if (this.glideBombControlSessionActive) {
            return false;
        }
        this.glideBombControlSessionActive = true;
        this.glideBombTakeoffAssistTicksRemaining = Math.max(0, AddonConfig.lucasTakeoffAssistTicks());
        return true;
    }

    /**
     * The controller calls this on every tick without powered, unbraked control, so the next
     * session starts with a fresh countdown.
     */
    public void endGlideBombTakeoffAssist() {
        this.glideBombControlSessionActive = false;
        this.glideBombTakeoffAssistTicksRemaining = 0;
    }

    public boolean hasGlideBombTakeoffAssist() {
        return this.glideBombTakeoffAssistTicksRemaining > 0;
    }

    /**
     * The countdown stops at zero and never turns negative.
     */
    public void tickGlideBombTakeoffAssist() {
        if (this.glideBombTakeoffAssistTicksRemaining > 0) {
            this.glideBombTakeoffAssistTicksRemaining--;
        }
    }

    /**
     * The bomb item and any payload are handed over, then monitors and controllers are detached,
     * and m_146870_ is called last, after every step that still refers to this drone.
     */
    private void pickupGlideBomb(Player player) {
        ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(AddonItems.GLIDE_BOMB.get()));
        this.returnInheritedPayloadIfPresent(player);
        // Every stack in player.m_150109_().f_35974_ that SbwCompat reports as a monitor is
        // unlinked from this drone.
        player.m_150109_().f_35974_.stream()
                .filter(SbwCompat::isMonitor)
                .forEach(itemStack -> SbwCompat.unlinkMonitorFromDrone(itemStack, player, this));

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            SbwCompat.disconnectControllersForDrone(serverLevel, this);
        }

        this.m_146870_();
    }

    /**
     * If the drone's current item passes m_41619_, nothing is given; otherwise one single-count
     * copy goes to the player per unit of AMMO, so AMMO 3 gives three items and a negative AMMO
     * gives none.
     */
    private void returnInheritedPayloadIfPresent(Player player) {
        if (SbwCompat.getDroneCurrentItem(this).m_41619_()) {
            return;
        }
        int ammo = Math.max(0, this.f_19804_.m_135370_(AMMO));
        for (int i = 0; i < ammo; i++) {
            ItemStack payload = SbwCompat.getDroneCurrentItem(this).m_41777_();
            payload.m_41764_(1);
            ItemHandlerHelper.giveItemToPlayer(player, payload);
        }
    }
}
