/*
 * Plugs the LUCAS audio profile into the shared drone external sound instance for one sound layer.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

final class LucasExternalSoundInstance extends DroneExternalSoundInstance {
    LucasExternalSoundInstance(VehicleEntity drone, DroneAudioProfile.Layer layer) {
        super(drone, DroneAudioProfile.LUCAS, layer);
    }
}
