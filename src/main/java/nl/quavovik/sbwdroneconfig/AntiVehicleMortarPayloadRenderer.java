/*
 * Renders the mortar payload entity through the item renderer using the payload item's GROUND
 * display model, with the entity id passed as the seed. The pose is turned by 180 minus entityYaw
 * about the first axis, then by the entity's m_146909_ value about the second. After that, the
 * default entity rendering runs.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the falling payload as its item model, turned by the entity's yaw and pitch.
 */
public class AntiVehicleMortarPayloadRenderer extends EntityRenderer<AntiVehicleMortarPayloadEntity> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("sbwdroneconfig", "textures/item/anti_vehicle_mortar_payload.png");

    public AntiVehicleMortarPayloadRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.2F;
    }

    @Override
    public void m_7392_(AntiVehicleMortarPayloadEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // This push must be paired with the pop below. Without the pair, the two rotations would
        // leak into the super call and into later renders.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.m_146909_()));
        // A new ItemStack of the registered payload item is built on every frame.
        Minecraft.m_91087_().m_91291_().m_269128_(new ItemStack(AddonItems.ANTI_VEHICLE_MORTAR_PAYLOAD.get()),
                ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_, poseStack, bufferSource,
                entity.m_9236_(), entity.m_19879_());
        // The rotations are popped first, so super.m_7392_ draws with the untransformed pose.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(AntiVehicleMortarPayloadEntity entity) {
        return TEXTURE;
    }
}
