/*
 * Describes how each drone kind's engine is heard as three crossfaded sound layers (near, mid and
 * far), each with a sound event and a distance window. Callers pick a layer, then ask for its
 * sound, target volume and target pitch. Volume is the product of config master and per-layer
 * levels, a smoothstep distance gain, an rpm-based intensity, an optional internal-listener gain
 * and the caller's occlusion gain. Pitch interpolates over rpm and then applies the doppler
 * factor. DELIVERY and GLIDE_BOMB reuse one sound for all layers and are only audible through the
 * near layer.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.RegistryObject;

enum DroneAudioProfile
{
    /**
     * Ranges are (fadeInStart, fullStart, fullEnd, fadeOutEnd), and neighbouring layers overlap so
     * that one fades while the next holds. For example, at distance 40 near is at half gain while
     * mid is at full.
     */
    CUBED_FPV(AddonSounds.CUBED_FPV_DRONE_ENGINE_NEAR, AddonSounds.CUBED_FPV_DRONE_ENGINE_MID, AddonSounds.CUBED_FPV_DRONE_ENGINE_FAR, 160.0D,
            new LayerRange(0.0D, 0.0D, 32.0D, 48.0D),
            new LayerRange(16.0D, 32.0D, 80.0D, 96.0D),
            new LayerRange(64.0D, 96.0D, 132.0D, 160.0D)),

    LUCAS(AddonSounds.LUCAS_DRONE_ENGINE_NEAR, AddonSounds.LUCAS_DRONE_ENGINE_MID, AddonSounds.LUCAS_DRONE_ENGINE_FAR, 220.0D,
            new LayerRange(0.0D, 0.0D, 40.0D, 64.0D),
            new LayerRange(24.0D, 48.0D, 96.0D, 120.0D),
            new LayerRange(80.0D, 120.0D, 180.0D, 220.0D)),

    /**
     * The all-zero mid and far ranges have non-zero gain only at distance exactly 0. layerVolume
     * returns 0 for those layers anyway, so they stay silent.
     */
    DELIVERY(AddonSounds.DELIVERY_DRONE_ENGINE, AddonSounds.DELIVERY_DRONE_ENGINE, AddonSounds.DELIVERY_DRONE_ENGINE, 140.0D,
            new LayerRange(0.0D, 0.0D, 96.0D, 140.0D),
            new LayerRange(0.0D, 0.0D, 0.0D, 0.0D),
            new LayerRange(0.0D, 0.0D, 0.0D, 0.0D)),

    GLIDE_BOMB(AddonSounds.GLIDE_BOMB_ENGINE, AddonSounds.GLIDE_BOMB_ENGINE, AddonSounds.GLIDE_BOMB_ENGINE, 180.0D,
            new LayerRange(0.0D, 0.0D, 120.0D, 180.0D),
            new LayerRange(0.0D, 0.0D, 0.0D, 0.0D),
            new LayerRange(0.0D, 0.0D, 0.0D, 0.0D));

    /**
     * Caps one layer after all multipliers, since the product can exceed 1. Engine intensity alone
     * reaches 1.58 for LUCAS at full rpm.
     */
    private static final float MAX_INSTANCE_VOLUME = 3.00F;

    private final RegistryObject<SoundEvent> nearSound;
    private final RegistryObject<SoundEvent> midSound;
    private final RegistryObject<SoundEvent> farSound;
    /**
     * Equals the largest fadeOutEnd of the profile's layers, so every layer's gain is zero beyond
     * it.
     */
    private final double maxDistance;
    private final LayerRange nearRange;
    private final LayerRange midRange;
    private final LayerRange farRange;

    DroneAudioProfile(RegistryObject<SoundEvent> nearSound,
                      RegistryObject<SoundEvent> midSound,
                      RegistryObject<SoundEvent> farSound,
                      double maxDistance,
                      LayerRange nearRange,
                      LayerRange midRange,
                      LayerRange farRange)
    {
        this.nearSound = nearSound;
        this.midSound = midSound;
        this.farSound = farSound;
        this.maxDistance = maxDistance;
        this.nearRange = nearRange;
        this.midRange = midRange;
        this.farRange = farRange;
    }

    SoundEvent sound(Layer layer)
    {
        return switch (layer)
        {
            case NEAR -> this.nearSound.get();
            case MID -> this.midSound.get();
            case FAR -> this.farSound.get();
        };
    }

    double maxDistance()
    {
        return this.maxDistance;
    }

    /**
     * LUCAS has its own cap, while the other three profiles share the cubed FPV config value.
     */
    int maxAudibleDrones()
    {
        return switch (this)
        {
            case LUCAS -> AddonConfig.maxAudibleLucasDrones();
            case CUBED_FPV, DELIVERY, GLIDE_BOMB -> AddonConfig.maxAudibleCubedFpvDrones();
        };
    }

    /**
     * Returns 0 early when the distance falls outside the layer's window. For example, CUBED_FPV
     * at rpm 1 has intensity 1.40; with master and layer volume 1, distance gain 0.5, no internal
     * gain and occlusion 1, the result is 0.70.
     */
    float targetVolume(Layer layer, double distance, double rpm, boolean internalFpvListener, double occlusionGain)
    {
        double distanceGain = layerRange(layer).gain(distance);
        if (distanceGain <= 0.0D)
        {
            return 0.0F;
        }

        double engineIntensity = switch (this)
        {
            // rpm is clamped to 0..1, so intensity runs from the constant alone at idle to the
            // constant plus the multiplier at full rpm.
            case CUBED_FPV -> 0.22D + Math.pow(clamp01(rpm), 1.25D) * 1.18D;
            case LUCAS -> 0.34D + Math.pow(clamp01(rpm), 1.05D) * 1.24D;
            case DELIVERY -> 0.26D + Math.pow(clamp01(rpm), 1.15D) * 1.10D;
            case GLIDE_BOMB -> 0.42D + Math.pow(clamp01(rpm), 1.10D) * 1.34D;
        };

        // The internal gain applies only when internalFpvListener is set on CUBED_FPV; every other
        // case leaves volume unscaled.
        double internalGain = internalFpvListener && this == CUBED_FPV ? internalLayerGain(layer) : 1.0D;
        double volume = masterVolume() * layerVolume(layer) * distanceGain * engineIntensity * internalGain * occlusionGain;
        return (float) clamp(volume, 0.0D, MAX_INSTANCE_VOLUME);
    }

    /**
     * Pitch rises linearly with clamped rpm and drops for farther layers. For example, LUCAS NEAR
     * at rpm 0.5 gives 0.68 + 0.40 × 0.5 = 0.88.
     */
    float targetPitch(Layer layer, double rpm, double dopplerMultiplier, boolean internalFpvListener)
    {
        double normalizedRpm = clamp01(rpm);
        double pitch = switch (this)
        {
            case LUCAS -> switch (layer)
            {
                case NEAR -> lerp(normalizedRpm, 0.68D, 1.08D);
                case MID -> lerp(normalizedRpm, 0.62D, 0.94D);
                case FAR -> lerp(normalizedRpm, 0.56D, 0.80D);
            };
            case GLIDE_BOMB -> switch (layer)
            {
                case NEAR -> lerp(normalizedRpm, 0.82D, 1.18D);
                case MID -> 1.0D;
                case FAR -> 1.0D;
            };
            case DELIVERY -> switch (layer)
            {
                case NEAR -> lerp(normalizedRpm, 0.88D, 1.20D);
                case MID -> 1.0D;
                case FAR -> 1.0D;
            };
            case CUBED_FPV -> switch (layer)
            {
                case NEAR -> lerp(normalizedRpm, 0.92D, 1.28D);
                case MID -> lerp(normalizedRpm, 0.84D, 1.10D);
                case FAR -> lerp(normalizedRpm, 0.76D, 0.98D);
            };
        };

        if (internalFpvListener && this == CUBED_FPV)
        {
            pitch *= 0.96D;
        }

        // Doppler is applied after the internal-listener drop, and the product is clamped so
        // extreme factors stay within 0.45..1.65.
        return (float) clamp(pitch * dopplerMultiplier, 0.45D, 1.65D);
    }

    double layerGainForDistance(Layer layer, double distance)
    {
        return layerRange(layer).gain(distance);
    }

    private double masterVolume()
    {
        return switch (this)
        {
            case LUCAS -> AddonConfig.lucasExternalVolume();
            case CUBED_FPV, DELIVERY, GLIDE_BOMB -> AddonConfig.cubedFpvExternalVolume();
        };
    }

    /**
     * GLIDE_BOMB and DELIVERY borrow the cubed FPV near volume and are forced to 0 on mid and far.
     */
    private double layerVolume(Layer layer)
    {
        return switch (this)
        {
            case CUBED_FPV -> switch (layer)
            {
                case NEAR -> AddonConfig.cubedFpvNearVolume();
                case MID -> AddonConfig.cubedFpvMidVolume();
                case FAR -> AddonConfig.cubedFpvFarVolume();
            };
            case LUCAS -> switch (layer)
            {
                case NEAR -> AddonConfig.lucasNearVolume();
                case MID -> AddonConfig.lucasMidVolume();
                case FAR -> AddonConfig.lucasFarVolume();
            };
            case GLIDE_BOMB -> switch (layer)
            {
                case NEAR -> AddonConfig.cubedFpvNearVolume();
                case MID -> 0.0D;
                case FAR -> 0.0D;
            };
            case DELIVERY -> switch (layer)
            {
                case NEAR -> AddonConfig.cubedFpvNearVolume();
                case MID -> 0.0D;
                case FAR -> 0.0D;
            };
        };
    }

    /**
     * With a config gain of 1, near, mid and far become 0.38, 0.58 and 0.34, so mid dominates.
     */
    private double internalLayerGain(Layer layer)
    {
        double base = AddonConfig.fpvInternalAudioGain();
        return switch (layer)
        {
            case NEAR -> base * 0.38D;
            case MID -> base * 0.58D;
            case FAR -> base * 0.34D;
        };
    }

    private LayerRange layerRange(Layer layer)
    {
        return switch (layer)
        {
            case NEAR -> this.nearRange;
            case MID -> this.midRange;
            case FAR -> this.farRange;
        };
    }

    /**
     * The gain is 0 outside [fadeInStart, fadeOutEnd], rises by smoothstep up to fullStart, holds
     * at 1 through fullEnd and falls by smoothstep afterwards. For (0, 0, 32, 48) at distance 36,
     * t = 0.25 gives smoothstep 0.15625, so the gain is 0.84375. The 0.001 floor keeps each
     * divisor positive.
     */
    static double smoothLayerGain(double distance,
                                  double fadeInStart,
                                  double fullStart,
                                  double fullEnd,
                                  double fadeOutEnd)
    {
        if (distance < fadeInStart || distance > fadeOutEnd)
        {
            return 0.0D;
        }

        if (distance < fullStart)
        {
            return smoothstep((distance - fadeInStart) / Math.max(0.001D, fullStart - fadeInStart));
        }

        if (distance <= fullEnd)
        {
            return 1.0D;
        }

        return 1.0D - smoothstep((distance - fullEnd) / Math.max(0.001D, fadeOutEnd - fullEnd));
    }

    static double clamp01(double value)
    {
        return clamp(value, 0.0D, 1.0D);
    }

    /**
     * Computes 3x² − 2x³ on the clamped input, mapping 0, 0.5 and 1 to themselves with zero slope
     * at both ends.
     */
    private static double smoothstep(double value)
    {
        double x = clamp01(value);
        return x * x * (3.0D - 2.0D * x);
    }

    private static double lerp(double amount, double min, double max)
    {
        return min + (max - min) * amount;
    }

    private static double clamp(double value, double min, double max)
    {
        return Math.max(min, Math.min(max, value));
    }

    enum Layer
    {
        NEAR,
        MID,
        FAR
    }

    private record LayerRange(double fadeInStart, double fullStart, double fullEnd, double fadeOutEnd)
    {
        double gain(double distance)
        {
            return smoothLayerGain(distance, this.fadeInStart, this.fullStart, this.fullEnd, this.fadeOutEnd);
        }
    }
}
