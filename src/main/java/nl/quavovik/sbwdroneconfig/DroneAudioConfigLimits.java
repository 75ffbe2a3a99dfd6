/*
 * Holds paired minimum and maximum bounds for the drone audio settings as compile-time constants,
 * and the class cannot be instantiated.
 */
package nl.quavovik.sbwdroneconfig;

/**
 * Bounds for the drone audio configuration values.
 */
public final class DroneAudioConfigLimits {
	public static final double MIN_ENGINE_VOLUME_MULTIPLIER = 0.0;
	public static final double MAX_ENGINE_VOLUME_MULTIPLIER = 5.0;

	public static final double MIN_MONITOR_HUM_VOLUME_MULTIPLIER = 0.0;
	public static final double MAX_MONITOR_HUM_VOLUME_MULTIPLIER = 2.0;

	/**
	 * Unlike the other multiplier ranges, this one starts at 1.0 rather than 0.0.
	 */
	public static final double MIN_AIRBORNE_VOLUME_MULTIPLIER = 1.0;
	public static final double MAX_AIRBORNE_VOLUME_MULTIPLIER = 5.0;

	public static final double MIN_EXTERNAL_LAYER_VOLUME = 0.0;
	public static final double MAX_EXTERNAL_LAYER_VOLUME = 2.0;

	public static final double MIN_INTERNAL_AUDIO_GAIN = 0.0;
	public static final double MAX_INTERNAL_AUDIO_GAIN = 1.0;

	public static final double MIN_DOPPLER_STRENGTH = 0.0;
	public static final double MAX_DOPPLER_STRENGTH = 1.0;

	/**
	 * The only integer range here, a count from 0 to 64.
	 */
	public static final int MIN_AUDIBLE_DRONES = 0;
	public static final int MAX_AUDIBLE_DRONES = 64;

	/**
	 * Private so the class serves only as a holder of constants.
	 */
	private DroneAudioConfigLimits() {
	}
}
