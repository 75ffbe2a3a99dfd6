/*
 * A client-level local sound is cancelled when ExplosionAudioGate.muted is set and the sound is
 * SoundEvents.f_11913_. Any other sound passes through unchanged.
 */
package nl.quavovik.sbwdroneconfig.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import nl.quavovik.sbwdroneconfig.ExplosionAudioGate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public abstract class DroneExplosionSoundMixin {
    /**
     * The full descriptor pins the single overload that has the boolean delay flag, and require =
     * 1 fails loudly if it is absent.
     */
    @Inject(method = "playLocalSound(DDDLnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FFZ)V", at = @At("HEAD"), cancellable = true, require = 1)
    private void onlyOwn(
            double x,
            double y,
            double z,
            SoundEvent sound,
            SoundSource category,
            float volume,
            float pitch,
            boolean delay,
            CallbackInfo ci
    ) {
        // This is a reference comparison against the registered SoundEvent constant, and both
        // conditions must hold.
        if (ExplosionAudioGate.muted && sound == SoundEvents.f_11913_) {
            ci.cancel();
            // Boolean.getBoolean reads a JVM system property, so tracing prints only when the game
            // is launched with -Dsbw.audio.trace=true.
            if (Boolean.getBoolean("sbw.audio.trace")) {
                System.out.println("AUDIO_SUPPRESSED_OWN_VANILLA");
            }
        }
    }
}
