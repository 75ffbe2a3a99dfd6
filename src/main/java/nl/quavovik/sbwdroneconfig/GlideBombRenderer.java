/*
 * Draws the glide bomb entity as its item model, turned by the entity's interpolated yaw, body
 * pitch and roll, and lifted and scaled by fixed constants. Nothing is drawn when the local player
 * is viewing through this entity. The body alone is hidden when a shared helper decides so from
 * two flags: whether the local player controls it from a linked monitor, and whether the camera is
 * first person. Whenever the early return is not taken, the inherited render step still runs.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class GlideBombRenderer extends EntityRenderer<GlideBombEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("sbwdroneconfig", "textures/item/glide_bomb.png");
    private static final float BODY_TRANSLATION_Y = 0.72F;
    private static final float BODY_VISUAL_SCALE = 1.0F;
    private static final float MODEL_YAW_CORRECTION_DEGREES = 180.0F;

    public GlideBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.8F;
    }

    @Override
    public void m_7392_(GlideBombEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       @NotNull MultiBufferSource buffer, int packedLight) {
        // Returning here skips even the inherited render call, so nothing of this entity is drawn
        // in its own FPV view.
        if (DroneClientViewContext.isLocalFpvViewOf(entity)) {
            return;
        }
        Player player = Minecraft.m_91087_().f_91074_;
        CameraType cameraType = Minecraft.m_91087_().f_91066_.m_92176_();
        boolean firstPersonCamera = cameraType == CameraType.FIRST_PERSON;
        boolean controllingLinkedDrone = SbwCompat.isUsingLinkedMonitorForDrone(player, entity);
        // The helper turns the two flags into the hide decision; when the body is hidden, the
        // inherited call at the end still runs.
        boolean renderBody = !CubedFpvDroneRenderMath.shouldHideControlledDroneBody(controllingLinkedDrone, firstPersonCamera);
        if (renderBody) {
            poseStack.m_85836_();
            poseStack.m_85841_(BODY_VISUAL_SCALE, BODY_VISUAL_SCALE, BODY_VISUAL_SCALE);
            poseStack.m_85837_(0.0D, BODY_TRANSLATION_Y, 0.0D);
            // The yaw rotation is applied first, then pitch, then roll, so pitch and roll act in
            // the already turned frame; reordering them would change how the model tilts.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(renderYawDegrees(entity, partialTicks)));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(CubedFpvDroneRenderMath.renderBodyPitchDegrees(entity.getBodyPitch(partialTicks))));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(CubedFpvDroneRenderMath.renderRollDegrees(entity.getRoll(partialTicks))));
            Minecraft.m_91087_().m_91291_().m_269128_(new ItemStack(AddonItems.GLIDE_BOMB.get()), ItemDisplayContext.FIXED, packedLight, OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());
            poseStack.m_85849_();
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(GlideBombEntity entity) {
        return TEXTURE;
    }

    private static float renderYawDegrees(GlideBombEntity entity, float partialTicks) {
        // Adds 180 degrees to the helper's yaw, so a helper result of 30 renders at 210.
        return CubedFpvDroneRenderMath.renderYawDegrees(entity.getYaw(partialTicks)) + MODEL_YAW_CORRECTION_DEGREES;
    }
}
