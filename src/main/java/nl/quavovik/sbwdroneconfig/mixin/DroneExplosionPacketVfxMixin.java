/*
 * On the client, the explosion finalize call made while handling an explosion packet is wrapped.
 * Three values read from the packet are checked against ExplosionVfxClient's markers. If a marker
 * is consumed, the vanilla particles are suppressed and the call runs through ExplosionAudioGate
 * with replace set.
 */
package nl.quavovik.sbwdroneconfig.mixin;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.world.level.Explosion;

import nl.quavovik.sbwdroneconfig.ExplosionAudioGate;
import nl.quavovik.sbwdroneconfig.ExplosionVfxClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ClientPacketListener.class)
public abstract class DroneExplosionPacketVfxMixin {
    /**
     * require = 1 makes mixin application fail if this call site cannot be found.
     */
    @Redirect(method = "handleExplosion", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Explosion;finalizeExplosion(Z)V"), require = 1)
    private void sbwdroneconfig$onlyReplaceVisuals(Explosion explosion, boolean particles,
                                                    ClientboundExplodePacket packet) {
        boolean replace = ExplosionVfxClient.consumeMarker(packet.m_132132_(), packet.m_132133_(), packet.m_132134_());
        // Particles stay enabled only when the packet asked for them and no marker was consumed;
        // for example, particles true with replace true passes false.
        ExplosionAudioGate.run(replace, () -> explosion.m_46075_(particles && !replace));
    }
}
