/*
 * Creates an external sound instance for one layer of a drone, fixed to the CUBED_FPV audio
 * profile.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

final class CubedFpvExternalSoundInstance extends DroneExternalSoundInstance {
	CubedFpvExternalSoundInstance(VehicleEntity drone, DroneAudioProfile.Layer layer) {
		// The profile is fixed here, so callers supply only the drone and the layer.
		super(drone, DroneAudioProfile.CUBED_FPV, layer);
	}
}
