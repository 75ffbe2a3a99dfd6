/*
 * While PortableFpvDetectorRenderContext reports offscreen rendering, the Simple Clouds renderer's
 * cloud passes and its weather pass are cancelled at their start, so none of them draw during that
 * capture. Outside that state every pass runs unchanged.
 */
package nl.quavovik.sbwdroneconfig.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;

import nl.quavovik.sbwdroneconfig.PortableFpvDetectorRenderContext;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "dev.nonamecrackers2.simpleclouds.client.renderer.SimpleCloudsRenderer")
public abstract class SimpleCloudsRendererMixin {

    /**
     * One handler covers four passes that share the same descriptor: pose stack, projection,
     * partial tick and camera x, y and z. remap = false is set because these names are used as
     * written.
     */
    @Inject(
            method = {
                    "renderBeforeLevel(Lcom/mojang/blaze3d/vertex/PoseStack;Lorg/joml/Matrix4f;FDDD)V",
                    "renderAfterSky(Lcom/mojang/blaze3d/vertex/PoseStack;Lorg/joml/Matrix4f;FDDD)V",
                    "renderBeforeWeather(Lcom/mojang/blaze3d/vertex/PoseStack;Lorg/joml/Matrix4f;FDDD)V",
                    "renderAfterLevel(Lcom/mojang/blaze3d/vertex/PoseStack;Lorg/joml/Matrix4f;FDDD)V"
            },
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private void sbwdroneconfig$skipCloudPassDuringPortableFpvCapture(
            PoseStack poseStack,
            Matrix4f projectionMatrix,
            float partialTick,
            double cameraX,
            double cameraY,
            double cameraZ,
            CallbackInfo ci) {
        if (PortableFpvDetectorRenderContext.isOffscreenRendering()) {
            ci.cancel();
        }
    }

    /**
     * Weather has a different parameter list, so it needs its own handler with the same cancel
     * rule.
     */
    @Inject(
            method = "renderWeather(Lnet/minecraft/client/renderer/LightTexture;FDDD)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private void sbwdroneconfig$skipWeatherDuringPortableFpvCapture(
            LightTexture lightTexture,
            float partialTick,
            double cameraX,
            double cameraY,
            double cameraZ,
            CallbackInfo ci) {
        if (PortableFpvDetectorRenderContext.isOffscreenRendering()) {
            ci.cancel();
        }
    }
}
