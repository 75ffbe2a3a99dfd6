/*
 * Fixes the audio profile to DELIVERY for an external drone sound, passing the drone and layer to
 * the superclass unchanged.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

final class DeliveryDroneExternalSoundInstance extends DroneExternalSoundInstance {
    DeliveryDroneExternalSoundInstance(VehicleEntity drone, DroneAudioProfile.Layer layer) {
        super(drone, DroneAudioProfile.DELIVERY, layer);
    }
}
