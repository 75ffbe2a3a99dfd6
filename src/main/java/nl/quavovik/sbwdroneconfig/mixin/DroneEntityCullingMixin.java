/*
 * For drone entities, the renderer's frustum test is replaced with one against an enlarged box, so
 * a drone is not culled as soon as its plain box leaves view. Every other entity falls through to
 * the vanilla check.
 */
package nl.quavovik.sbwdroneconfig.mixin;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import nl.quavovik.sbwdroneconfig.SbwCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderer.class)
public abstract class DroneEntityCullingMixin {

    /**
     * The injection is cancellable at HEAD, so setting a return value skips the vanilla method
     * body entirely for drones.
     */
    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true, require = 0)
    private void sbwdroneconfig$expandDroneVisualCullingBounds(
            Entity entity,
            Frustum frustum,
            double cameraX,
            double cameraY,
            double cameraZ,
            CallbackInfoReturnable<Boolean> callback) {
        if (!SbwCompat.isDrone(entity)) {
            return;
        }

        // The entity's box is widened through m_82377_ with offsets of 1.25, 0.75 and 1.25.
        AABB visualBounds = entity.m_20191_().m_82377_(1.25D, 0.75D, 1.25D);
        // A drone renders only when it passes m_6084_, m_213877_ is false, and the enlarged box
        // lies in the frustum.
        callback.setReturnValue(entity.m_6084_() && !entity.m_213877_() && frustum.m_113029_(visualBounds));
    }
}
