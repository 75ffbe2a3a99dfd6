/*
 * Plays a looping drone sound that follows a drone and eases its volume and pitch toward targets
 * set by updateTargets. Each tick either tracks the drone or begins a fade-out, when the drone is
 * no longer audibly active or requestStop was called. Once the fade drops the volume to the stop
 * threshold, m_119609_ is called.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

abstract class DroneExternalSoundInstance extends AbstractTickableSoundInstance {
    private static final float VOLUME_SMOOTHING = 0.18F;
    private static final float PITCH_SMOOTHING = 0.12F;
    /**
     * Example: fading from volume 1 keeps 82% per tick, so it takes 28 ticks to reach 0.004.
     */
    private static final float STOP_VOLUME = 0.004F;

    protected final VehicleEntity drone;
    private final DroneAudioProfile profile;
    private final DroneAudioProfile.Layer layer;
    private float targetVolume;
    private float targetPitch = 1.0F;
    private boolean stopping;

    DroneExternalSoundInstance(VehicleEntity drone, DroneAudioProfile profile, DroneAudioProfile.Layer layer) {
        super(profile.sound(layer), SoundSource.AMBIENT, drone.m_9236_().m_213780_());
        this.drone = drone;
        this.profile = profile;
        this.layer = layer;
        // Starts at volume 0 and pitch 1 at the drone's position, with no distance attenuation.
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119582_ = false;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        this.f_119573_ = 0.0F;
        this.f_119574_ = 1.0F;
        this.f_119575_ = drone.m_20185_();
        this.f_119576_ = drone.m_20186_();
        this.f_119577_ = drone.m_20189_();
    }

    @Override
    public void m_7788_() {
        // An inactive drone fades out from its last tracked position instead of stopping at once.
        if (!DroneAudioManager.isAudiblyActive(this.drone, this.profile)) {
            requestStop();
        } else {
            this.f_119575_ = this.drone.m_20185_();
            this.f_119576_ = this.drone.m_20186_();
            this.f_119577_ = this.drone.m_20189_();
        }

        this.f_119573_ = approach(this.f_119573_, this.targetVolume, VOLUME_SMOOTHING);
        this.f_119574_ = approach(this.f_119574_, this.targetPitch, PITCH_SMOOTHING);

        if (this.stopping && this.f_119573_ <= STOP_VOLUME) {
            m_119609_();
        }
    }

    @Override
    public boolean m_7784_() {
        // The sound starts at zero volume and fades in, so it must be allowed to start silent.
        return true;
    }

    /**
     * Volume is clamped at 0 and pitch at 0.1. Clearing stopping lets a drone that becomes active
     * again during a fade-out come back up.
     */
    void updateTargets(float volume, float pitch) {
        this.targetVolume = Math.max(0.0F, volume);
        this.targetPitch = Math.max(0.1F, pitch);
        this.stopping = false;
    }

    void requestStop() {
        this.targetVolume = 0.0F;
        this.stopping = true;
    }

    DroneAudioProfile profile() {
        return this.profile;
    }

    DroneAudioProfile.Layer layer() {
        return this.layer;
    }

    /**
     * Closes a fixed share of the gap each tick. From 0 toward 1 at 0.18 this gives 0.18, then
     * 0.3276.
     */
    private static float approach(float current, float target, float amount) {
        return current + (target - current) * amount;
    }
}
