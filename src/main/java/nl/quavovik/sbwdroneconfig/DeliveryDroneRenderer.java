/*
 * GeckoLib renderer that draws the delivery drone body and, when the drone carries an extraction
 * crate, a cord with the crate item hanging below it. Body and crate are drawn in separate pushed
 * poses. Each pose applies the same vertical offset and the same yaw, pitch and roll from
 * CubedFpvDroneRenderMath, so the crate follows the body's tilt. Camera mode, and whether the
 * local player is driving this drone through a linked monitor, decide whether the body, the crate
 * or the whole drone is skipped.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DeliveryDroneRenderer extends GeoEntityRenderer<DeliveryDroneEntity> {
    /**
     * Used twice, as the cord's end and as the crate's offset from the cord start, so changing it
     * moves both together.
     */
    private static final Vec3 CRATE_CORD_END_OFFSET = new Vec3(0.0, -0.42, 0.0);
    private static final float BODY_VISUAL_SCALE = 1.0F;
    private static final float BODY_TRANSLATION_Y = 0.15F;
    private static final float CRATE_SCALE = 0.62F;
    /**
     * Added to the computed yaw, so a yaw of 90 renders at 270. It is then applied once more to
     * the crate on its own.
     */
    private static final float MODEL_YAW_CORRECTION_DEGREES = 180.0F;

    public DeliveryDroneRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new DeliveryDroneModel());
        this.f_114477_ = 0.55F;
    }

    @Override
    public RenderType getRenderType(DeliveryDroneEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // The texture argument is ignored; the render type is built from the texture this renderer
        // returns for the entity.
        return RenderType.m_110473_(this.m_5478_(animatable));
    }

    @Override
    public void m_7392_(DeliveryDroneEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight) {
        // In the local FPV view of this drone nothing is drawn, not even the crate.
        if (DroneClientViewContext.isLocalFpvViewOf(entity)) {
            return;
        }
        Player player = Minecraft.m_91087_().f_91074_;
        CameraType cameraType = Minecraft.m_91087_().f_91066_.m_92176_();
        boolean firstPersonCamera = cameraType == CameraType.FIRST_PERSON;
        // Cargo is hidden only in first person and third-person back, and only while controlling
        // this drone. The front-facing third-person camera still shows it.
        boolean suppressCargoForCamera = firstPersonCamera || cameraType == CameraType.THIRD_PERSON_BACK;
        boolean controllingLinkedDrone = SbwCompat.isUsingLinkedMonitorForDrone(player, entity);

        // The push/pop pair keeps this scale and these rotations from leaking into the crate pose,
        // which is rebuilt afterwards.
        poseStack.m_85836_();
        poseStack.m_85841_(BODY_VISUAL_SCALE, BODY_VISUAL_SCALE, BODY_VISUAL_SCALE);
        poseStack.m_85837_(0.0, BODY_TRANSLATION_Y, 0.0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(renderYawDegrees(entity, partialTicks)));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(CubedFpvDroneRenderMath.renderBodyPitchDegrees(entity.getBodyPitch(partialTicks))));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(CubedFpvDroneRenderMath.renderRollDegrees(entity.getRoll(partialTicks))));
        // Only the body draw is skipped; the pose is still pushed and popped, so the stack stays
        // balanced.
        boolean renderBody = !CubedFpvDroneRenderMath.shouldHideControlledDroneBody(controllingLinkedDrone, firstPersonCamera);
        if (renderBody) {
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }
        poseStack.m_85849_();

        if (entity.hasMountedExtractionCrate()) {
            if (controllingLinkedDrone && suppressCargoForCamera) {
                return;
            }
            poseStack.m_85836_();
            applyCargoBaseTransform(entity, partialTicks, poseStack);
            renderMountedCrate(entity, poseStack, buffer, packedLight);
            poseStack.m_85849_();
        }
    }

    /**
     * This repeats the body's translation and rotations but not BODY_VISUAL_SCALE. At 1.0 the
     * result matches the body, but any other scale would size the body without the crate. Keep it
     * in step with the body transform above.
     */
    private static void applyCargoBaseTransform(DeliveryDroneEntity entity, float partialTicks, PoseStack poseStack) {
        poseStack.m_85837_(0.0, BODY_TRANSLATION_Y, 0.0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(renderYawDegrees(entity, partialTicks)));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(CubedFpvDroneRenderMath.renderBodyPitchDegrees(entity.getBodyPitch(partialTicks))));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(CubedFpvDroneRenderMath.renderRollDegrees(entity.getRoll(partialTicks))));
    }

    private static float renderYawDegrees(DeliveryDroneEntity entity, float partialTicks) {
        return CubedFpvDroneRenderMath.renderYawDegrees(entity.getYaw(partialTicks)) + MODEL_YAW_CORRECTION_DEGREES;
    }

    private void renderMountedCrate(DeliveryDroneEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The crate ends at y = -0.12 + (-0.42 - 0.12) = -0.66 in the rotated frame, which is
        // -0.51 after BODY_TRANSLATION_Y's 0.15. These translations come before the 0.62 scale, so
        // they are not scaled.
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, -0.12, 0.0);
        // The cord is drawn from the current pose, 0.12 below the body base, to
        // CRATE_CORD_END_OFFSET, before the crate translation moves the pose.
        CubedFpvDroneRenderer.renderCord(poseStack, buffer, CRATE_CORD_END_OFFSET);
        poseStack.m_85837_(CRATE_CORD_END_OFFSET.f_82479_, CRATE_CORD_END_OFFSET.f_82480_ - 0.12, CRATE_CORD_END_OFFSET.f_82481_);
        poseStack.m_85841_(CRATE_SCALE, CRATE_SCALE, CRATE_SCALE);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(MODEL_YAW_CORRECTION_DEGREES));
        // A new ItemStack of the crate item is built on every call and drawn in the FIXED display
        // context with the entity's packed light.
        Minecraft.m_91087_().m_91291_().m_269128_(new ItemStack(AddonItems.EXTRACTION_CRATE.get()), ItemDisplayContext.FIXED, packedLight, OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
    }
}
