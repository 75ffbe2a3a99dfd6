/*
 * Client-side hooks on the shared overlay class that keep its HUD off screen while a drone is
 * flown. The render hook cancels all drawing when the local player has a non-empty active linked
 * monitor. The shouldRender hook reports false for the drone HUD when either custom overlay says
 * it replaces the default one. Both hooks use require = 0 and remap = false, so their method names
 * and descriptors must match the target class at runtime exactly, or they quietly do nothing.
 */
package nl.quavovik.sbwdroneconfig.mixin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;

import nl.quavovik.sbwdroneconfig.CubedFpvReferenceGuiOverlay;
import nl.quavovik.sbwdroneconfig.LucasDroneHudOverlay;
import nl.quavovik.sbwdroneconfig.SbwCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.atsuishio.superbwarfare.client.overlay.CommonOverlay")
public abstract class CommonOverlay089Mixin {

    /**
     * Compared by string equality with getClass().getName(), so only that exact class is hidden
     * and any subclass keeps its normal shouldRender result.
     */
    private static final String DRONE_HUD_OVERLAY_CLASS =
        "com.atsuishio.superbwarfare.client.overlay.DroneHudOverlay";

    @Inject(
        method = "render(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/DeltaTracker;)V",
        at = @At("HEAD"),
        cancellable = true,
        require = 0,
        remap = false
    )
    private void sbwdroneconfig$skipSbwCommonOverlayDuringDroneControl(
        GuiGraphics guiGraphics,
        DeltaTracker deltaTracker,
        CallbackInfo ci
    ) {
        // The player is null when no world is loaded, and the overlay then renders as usual.
        final Player player = Minecraft.getInstance().player;
        if (player != null && !SbwCompat.getActiveLinkedMonitor(player).isEmpty()) {
            ci.cancel();
        }
    }

    @Inject(
        method = "shouldRender()Z",
        at = @At("HEAD"),
        cancellable = true,
        require = 0,
        remap = false
    )
    private void sbwdroneconfig$hideDefaultDroneHud089(CallbackInfoReturnable<Boolean> cir) {
        // The method is shared by subclasses; the class check limits this to the drone HUD.
        if (DRONE_HUD_OVERLAY_CLASS.equals(this.getClass().getName())
            && (CubedFpvReferenceGuiOverlay.shouldReplaceDefaultSbwHud()
                || LucasDroneHudOverlay.shouldReplaceDefaultSbwHud())) {
            cir.setReturnValue(false);
        }
    }
}
