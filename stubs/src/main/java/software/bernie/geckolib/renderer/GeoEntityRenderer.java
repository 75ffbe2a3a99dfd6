// Stand-in of GeckoLib 4 (host library): a plain replacement so the mod runs here; not the real code.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * No .geo model is read here: the body is drawn as one box the size of the entity's hitbox,
 * in the render type from {@link #getRenderType}.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public ResourceLocation m_5478_(T animatable) {
        return model.getTextureResource(animatable);
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }

    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        RenderType type = getRenderType(entity, m_5478_(entity), buffer, partialTick);
        if (type != null) {
            float halfWidth = entity.m_20205_() / 2.0F;
            LevelRenderer.filledBox(poseStack, buffer.m_6299_(type), -halfWidth, 0.0F, -halfWidth, halfWidth, entity.m_20206_(), halfWidth, packedLight);
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
}
