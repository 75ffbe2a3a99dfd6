/*
 * A drone's external sound instance for one audio layer, always using the glide bomb audio
 * profile, with behavior inherited from DroneExternalSoundInstance.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

final class GlideBombExternalSoundInstance extends DroneExternalSoundInstance {
    GlideBombExternalSoundInstance(VehicleEntity drone, DroneAudioProfile.Layer layer) {
        super(drone, DroneAudioProfile.GLIDE_BOMB, layer);
    }
}
